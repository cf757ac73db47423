/*
 * Loads messages.yml from the plugin data folder, creating it from the bundled copy when absent,
 * then fills in missing tokens and bundled keys, moves any messages section out of config.yml, and
 * saves the file if anything changed or a quoted value looks wrapped. Message text is looked up
 * under "messages.<key>", and a built-in English template is used when the key is absent. render
 * substitutes the caller's placeholders first, then the colour tokens, prefix and plugin name, and
 * finally passes the result to ColorUtil.colorize. The constructor calls reload, so messagesConfig
 * is set before any lookup.
 */
package me.norrerio.foMiningComp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class MessageService {
    /**
     * These hex strings also act as the fallback token values in DEFAULT_TOKENS when messages.yml
     * has no tokens entry.
     */
    public static final String DEFAULT_THEME_HEX = "#03fc88";
    public static final String DEFAULT_MUTED_HEX = "#a7b8b0";
    public static final String DEFAULT_WHITE_HEX = "#ffffff";
    public static final String DEFAULT_GOOD_HEX = "#3ecf8e";
    public static final String DEFAULT_BAD_HEX = "#ff5d73";

    private static final String MESSAGES_FILE = "messages.yml";
    /**
     * This width is passed to the YAML options so that long message lines are saved on one line;
     * hasWrappedQuotedValue depends on it to unfold files that were written with wrapped lines.
     */
    private static final int YAML_LINE_WIDTH = 4096;
    /**
     * The prefix token holds {theme} and {muted} placeholders of its own, and prefix() expands
     * them.
     */
    private static final Map<String, String> DEFAULT_TOKENS = Map.of(
            "prefix", "{theme}FoMiningComp &8» {muted}",
            "theme", DEFAULT_THEME_HEX,
            "muted", DEFAULT_MUTED_HEX,
            "white", DEFAULT_WHITE_HEX,
            "good", DEFAULT_GOOD_HEX,
            "bad", DEFAULT_BAD_HEX
    );

    private final FoMiningComp plugin;
    private final File messagesFile;
    /**
     * This field is reassigned on every reload, so values read before a reload are not updated
     * afterwards.
     */
    private YamlConfiguration messagesConfig;

    public MessageService(FoMiningComp plugin) {
        this.plugin = plugin;
        this.messagesFile = new File(plugin.getDataFolder(), MESSAGES_FILE);
        reload();
    }

    public void reload() {
        // The file has to exist before it is loaded, or loadConfiguration would see nothing and
        // only the merged defaults would be saved.
        ensureMessagesFile();
        this.messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
        this.messagesConfig.options().width(YAML_LINE_WIDTH);
        boolean changed = false;
        // Each call sits on the left of "|| changed" so it always runs; with the operands swapped,
        // the first true result would skip the later steps.
        changed = mergeDefaultMessages() || changed;
        changed = migrateLegacyConfigMessages() || changed;
        // This reads the file on disk rather than the loaded config, so a file whose content is
        // complete but whose lines are wrapped is still saved again at the wide width.
        changed = hasWrappedQuotedValue() || changed;
        if (changed) {
            saveMessages();
        }
    }

    public void send(CommandSender sender, String key) {
        send(sender, key, Collections.emptyMap());
    }

    /**
     * A key missing from messages.yml still sends the text from fallback, so callers never receive
     * null.
     */
    public void send(CommandSender sender, String key, Map<String, String> replacements) {
        sender.sendMessage(render(raw(key), replacements));
    }

    public void sendRaw(CommandSender sender, String raw) {
        sender.sendMessage(render(raw, Collections.emptyMap()));
    }

    /**
     * Caller replacements are applied before tokens, so a value that contains "{bad}" is also
     * turned into a colour. For example, "{prefix}{good}Started competition {theme}{name}{muted}."
     * with name=Gold first becomes "...{theme}Gold{muted}." and then has its tokens filled in. A
     * null value becomes empty, and a placeholder with no entry stays in the text as written.
     */
    public String render(String template, Map<String, String> replacements) {
        String rendered = template == null ? "" : template;
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            rendered = rendered.replace("{" + entry.getKey() + "}", entry.getValue() == null ? "" : entry.getValue());
        }
        return ColorUtil.colorize(applyTokens(rendered, true));
    }

    /**
     * includePrefix is false here, so a "{prefix}" inside the prefix token stays literal and
     * cannot recurse.
     */
    public String prefix() {
        return applyTokens(token("prefix"), false);
    }

    public String themeColor() {
        return token("theme");
    }

    public String mutedColor() {
        return token("muted");
    }

    public String whiteColor() {
        return token("white");
    }

    public String goodColor() {
        return token("good");
    }

    public String badColor() {
        return token("bad");
    }

    /**
     * Titles always start with &8 and do not use the theme tokens, so changing the tokens does not
     * recolour GUI titles.
     */
    public String guiTitle(String text) {
        return ColorUtil.colorize("&8" + ColorUtil.smallCaps(text));
    }

    /**
     * The raw token value is put in front of the text without applyTokens, so a token written as a
     * placeholder reaches colorize unexpanded.
     */
    public String themed(String text) {
        return ColorUtil.colorize(themeColor() + text);
    }

    public String muted(String text) {
        return ColorUtil.colorize(mutedColor() + text);
    }

    public String white(String text) {
        return ColorUtil.colorize(whiteColor() + text);
    }

    public String good(String text) {
        return ColorUtil.colorize(goodColor() + text);
    }

    public String bad(String text) {
        return ColorUtil.colorize(badColor() + text);
    }

    public String raw(String key) {
        // The fallback text is used only when the path is absent from messages.yml; an entry that
        // is present but empty is returned as it is.
        return messagesConfig.getString("messages." + key, fallback(key));
    }

    private String token(String key) {
        // A token name found neither in the file nor in DEFAULT_TOKENS gives "", so its
        // placeholder disappears from the output.
        return messagesConfig.getString("tokens." + key, DEFAULT_TOKENS.getOrDefault(key, ""));
    }

    private String applyTokens(String template, boolean includePrefix) {
        String rendered = template == null ? "" : template;
        if (includePrefix) {
            // Once inserted, the expanded prefix is not scanned again for "{prefix}", and its
            // colour placeholders are already resolved.
            rendered = rendered.replace("{prefix}", prefix());
        }
        rendered = rendered
                .replace("{theme}", token("theme"))
                .replace("{muted}", token("muted"))
                .replace("{white}", token("white"))
                .replace("{good}", token("good"))
                .replace("{bad}", token("bad"))
                .replace("{plugin}", plugin.getDescription().getName());
        return rendered;
    }

    private void ensureMessagesFile() {
        if (messagesFile.exists()) {
            return;
        }
        // This runs only when the file is missing, and with replace set to false, so an existing
        // user file is never overwritten.
        plugin.saveResource(MESSAGES_FILE, false);
    }

    private boolean mergeDefaultMessages() {
        YamlConfiguration defaults = loadBundledDefaults();
        boolean changed = false;
        // Token defaults are added first so that a bundled file without a tokens section still
        // ends up with every colour key.
        for (Map.Entry<String, String> entry : DEFAULT_TOKENS.entrySet()) {
            String path = "tokens." + entry.getKey();
            if (!messagesConfig.contains(path)) {
                messagesConfig.set(path, entry.getValue());
                changed = true;
            }
        }
        for (String key : defaults.getKeys(true)) {
            // Sections are skipped and only leaves are copied, so a user's partial section keeps
            // its own values and gains just the keys it lacks.
            if (defaults.isConfigurationSection(key) || messagesConfig.contains(key)) {
                continue;
            }
            messagesConfig.set(key, defaults.get(key));
            changed = true;
        }
        return changed;
    }

    private YamlConfiguration loadBundledDefaults() {
        InputStream stream = plugin.getResource(MESSAGES_FILE);
        // A missing resource or a read error gives an empty config, so only the tokens are merged.
        if (stream == null) {
            return new YamlConfiguration();
        }
        // Both the stream and the reader are closed by try-with-resources, even when loading
        // throws.
        try (InputStream input = stream; InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(reader);
            defaults.options().width(YAML_LINE_WIDTH);
            return defaults;
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not read default messages.yml: " + exception.getMessage());
            return new YamlConfiguration();
        }
    }

    private boolean migrateLegacyConfigMessages() {
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection legacy = config.getConfigurationSection("messages");
        if (legacy == null) {
            return false;
        }
        // Every leaf under the legacy section goes to the same path under "messages." in
        // messages.yml and overwrites any value already there.
        Map<String, Object> migrated = new HashMap<>();
        for (String key : legacy.getKeys(true)) {
            if (legacy.isConfigurationSection(key)) {
                continue;
            }
            migrated.put("messages." + key, legacy.get(key));
        }
        for (Map.Entry<String, Object> entry : migrated.entrySet()) {
            messagesConfig.set(entry.getKey(), entry.getValue());
        }
        // Removing the section and saving config.yml means the next reload finds no legacy section
        // and returns false.
        config.set("messages", null);
        plugin.saveConfig();
        plugin.getLogger().info("Migrated legacy config.yml messages to messages.yml.");
        return true;
    }

    private void saveMessages() {
        try {
            // A failed save is only logged, so the in-memory messages still work for this session.
            messagesConfig.save(messagesFile);
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not save messages.yml: " + exception.getMessage());
        }
    }

    // Detects quoted values split over two lines, so the file is rewritten with the wide line width.
    private boolean hasWrappedQuotedValue() {
        try {
            List<String> lines = Files.readAllLines(messagesFile.toPath(), StandardCharsets.UTF_8);
            // The loop stops one line early because each check also reads the following line.
            for (int i = 0; i < lines.size() - 1; i++) {
                String current = lines.get(i);
                String next = lines.get(i + 1);
                // The line must be an indented key, a colon and space, and an opening quote, for
                // example "  reload: '{prefix}{good}Configuration".
                if (!current.matches("^\\s+[A-Za-z0-9_-]+: ['\\\"].*")) {
                    continue;
                }
                // A line that already ends with a quote holds a complete single-line value and
                // cannot start a wrap.
                if (endsWithClosingQuote(current)) {
                    continue;
                }
                // A continuation line is indented by at least four spaces and ends with a quote,
                // for example "    reloaded.'", which follows the line shown above and counts as
                // one wrapped value.
                if (next.matches("^\\s{4,}\\S.*['\\\"]\\s*$")) {
                    return true;
                }
            }
            return false;
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not inspect messages.yml wrapping: " + exception.getMessage());
            // A read failure reports no wrapping, so reload saves only if the other steps made
            // changes.
            return false;
        }
    }

    private boolean endsWithClosingQuote(String line) {
        String trimmed = line.trim();
        return trimmed.endsWith("'") || trimmed.endsWith("\"");
    }

    private String fallback(String key) {
        // These templates apply only when messages.yml lacks the key; placeholders such as
        // {label}, {id} or {current} must come from the caller's replacements, or they remain as
        // literal text.
        return switch (key) {
            case "no-permission" -> "{prefix}{bad}You do not have permission.";
            case "player-only" -> "{prefix}{bad}Only players can use this command.";
            case "reload" -> "{prefix}{good}Configuration reloaded.";
            case "usage-start" -> "{prefix}{bad}Usage: {theme}/{label} start <id>";
            case "usage-setnext" -> "{prefix}{bad}Usage: {theme}/{label} setnext <id>";
            case "competition-not-found" -> "{prefix}{bad}Competition {theme}{id}{bad} was not found or is disabled.";
            case "competition-started" -> "{prefix}{good}Started competition {theme}{name}{muted}.";
            case "competition-stopped" -> "{prefix}{bad}Stopped the active competition.";
            case "no-active-competition" -> "{prefix}{bad}There is no active competition.";
            case "set-next" -> "{prefix}{good}Queued {theme}{id}{muted} as next competition.";
            case "editor-opened" -> "{prefix}{good}Opened editor.";
            case "prompt-cancelled" -> "{prefix}{bad}Editor prompt cancelled.";
            case "native-dialogs-fallback" -> "{prefix}{bad}Native dialogs are unavailable on this server. Using chat input instead.";
            case "edit-saved" -> "{prefix}{good}Saved changes for {theme}{id}{muted}.";
            case "invalid-value" -> "{prefix}{bad}Invalid value: {theme}{value}";
            case "version" -> "{prefix}{theme}Version {version} {muted}| Author: {theme}ExampleDev";
            case "update-checking" -> "{prefix}{muted}Checking Modrinth for updates...";
            case "update-current" -> "{prefix}{good}FoMiningComp is up to date ({current}).";
            case "update-available" -> "{prefix}{muted}A new version is available: {theme}{latest} {muted}(current: {theme}{current}{muted}) {theme}{url}";
            case "update-failed" -> "{prefix}{bad}Could not check for updates: {error}";
            case "help-header" -> "{prefix}{muted}Commands:";
            case "help-help" -> "{prefix}{theme}/fominingcomp help {muted}- Show this help";
            case "help-version" -> "{prefix}{theme}/fominingcomp version {muted}- Show author and plugin version";
            case "help-editor" -> "{prefix}{theme}/fominingcomp editor {muted}- Open GUI editor";
            case "help-reload" -> "{prefix}{theme}/fominingcomp reload {muted}- Reload config and messages";
            case "help-start" -> "{prefix}{theme}/fominingcomp start <id> {muted}- Start competition now";
            case "help-stop" -> "{prefix}{theme}/fominingcomp stop {muted}- Stop active competition";
            case "help-setnext" -> "{prefix}{theme}/fominingcomp setnext <id> {muted}- Force the next competition";
            case "help-status" -> "{prefix}{theme}/fominingcomp status {muted}- Show live status";
            case "help-list" -> "{prefix}{theme}/fominingcomp list {muted}- List all configured competitions";
            case "status-active" -> "{prefix}{muted}Active: {theme}{name} {muted}| Remaining: {theme}{remaining}";
            case "status-inactive" -> "{prefix}{muted}No active competition. Next in: {theme}{time} {muted}({theme}{id}{muted})";
            case "list-empty" -> "{prefix}{bad}No competitions configured.";
            case "list-header" -> "{prefix}{muted}Configured competitions:";
            case "list-entry" -> "{prefix}{theme}{id} {muted}- {status} {muted}| materials: {theme}{materials}";
            case "state-enabled" -> "{good}enabled";
            case "state-disabled" -> "{bad}disabled";
            case "broadcast-start" -> "{prefix}{theme}Competition {name}{muted} started. Time: {theme}{duration}";
            case "broadcast-end" -> "{prefix}{theme}Competition {name}{muted} ended. Winner: {theme}{winner}";
            case "broadcast-what-to-mine" -> "{prefix}{muted}Mine these blocks: {theme}{materials}";
            case "broadcast-what-to-mine-toggled" -> "{prefix}{good}Broadcast what-to-mine is now {state}";
            case "leaderboard-entry" -> "{prefix}{muted}#{rank} {theme}{player} {muted}- {theme}{score}";
            case "prompt-create-competition" -> "{prefix}{muted}Type the new ID in chat (letters, numbers, _, -). Type {bad}cancel{muted} to abort.";
            case "prompt-name" -> "{prefix}{muted}Type a new display name. Type {bad}cancel{muted} to abort.";
            case "prompt-icon" -> "{prefix}{muted}Type a material for the icon (example: {theme}DIAMOND_PICKAXE{muted}).";
            case "prompt-materials" -> "{prefix}{muted}Type materials separated by commas. Example: {theme}STONE,DEEPSLATE,IRON_ORE";
            case "prompt-duration" -> "{prefix}{muted}Type duration in seconds (example: {theme}900{muted}).";
            case "prompt-disabled-worlds" -> "{prefix}{muted}Type disabled world names separated by commas, or {theme}none{muted} to clear.";
            case "prompt-reward" -> "{prefix}{muted}Type reward commands separated with ';'. Type {theme}none{muted} for no reward.";
            // An unknown key falls back to the prefix followed by the key itself, so missing
            // messages show up visibly in chat and are not sent as blank text.
            default -> "{prefix}{muted}" + key;
        };
    }
}
