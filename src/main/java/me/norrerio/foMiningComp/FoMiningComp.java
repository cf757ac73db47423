/*
 * Plugin entry point that builds the services in dependency order when the plugin is enabled.
 * Config defaults are merged first; then come messages, the dialog config (loaded before the input
 * service is created from it), the competition manager, the editor GUI and the update checker, all
 * sharing this plugin instance. Competitions load from config before listeners and the command are
 * registered. The PlaceholderAPI hook is optional. On disable the manager shuts down and the input
 * service closes. The reload command calls reloadInputResources to refresh the input side.
 */
package me.norrerio.foMiningComp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import me.norrerio.foMiningComp.input.DialogConfigService;
import me.norrerio.foMiningComp.input.InputGuiService;
import me.norrerio.foMiningComp.input.InputGuiServices;
import me.norrerio.foMiningComp.update.UpdateChecker;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class FoMiningComp extends JavaPlugin {
    private MessageService messages;
    private DialogConfigService dialogConfigService;
    private InputGuiService inputGuiService;
    private CompetitionManager competitionManager;
    private EditorGui editorGui;
    private UpdateChecker updateChecker;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no file exists yet; ensureConfigDefaults then
        // adds keys that an existing file lacks.
        saveDefaultConfig();
        ensureConfigDefaults();
        this.messages = new MessageService(this);
        this.dialogConfigService = new DialogConfigService(this);
        this.dialogConfigService.load();
        // Created after load(), so the dialog config it is handed has already been read.
        this.inputGuiService = InputGuiServices.create(this, dialogConfigService);
        this.competitionManager = new CompetitionManager(this, messages);
        this.editorGui = new EditorGui(this, messages, competitionManager, inputGuiService);
        this.updateChecker = new UpdateChecker(this, messages);

        // Runs before the listeners are registered, so the first events already see loaded
        // competitions.
        competitionManager.loadFromConfig();

        getServer().getPluginManager().registerEvents(competitionManager, this);
        getServer().getPluginManager().registerEvents(editorGui, this);
        getServer().getPluginManager().registerEvents(updateChecker, this);
        registerCommands();
        hookPlaceholderApi();

        updateChecker.checkOnStartup();
        getLogger().info("FoMiningComp enabled.");
    }

    @Override
    public void onDisable() {
        // Null checks cover a disable that happens before onEnable got far enough to assign these
        // fields.
        if (competitionManager != null) {
            competitionManager.shutdown();
        }
        if (inputGuiService != null) {
            inputGuiService.close();
        }
    }

    public MessageService messages() {
        return messages;
    }

    public void reloadInputResources() {
        // MainCommand calls reloadConfig before this, so missing defaults are merged into the
        // freshly read file.
        ensureConfigDefaults();
        if (dialogConfigService != null) {
            dialogConfigService.reload();
        }
        if (inputGuiService != null) {
            inputGuiService.reload();
        }
    }

    private void ensureConfigDefaults() {
        YamlConfiguration defaults = loadDefaultConfigResource();
        FileConfiguration config = getConfig();
        boolean changed = false;
        // getKeys(true) lists every nested path, and section paths are skipped so only leaf values
        // are filled in. Existing values are never overwritten. For example, if the defaults have
        // "a.x" and "a.y" and the file has only "a.x", only "a.y" is added.
        for (String key : defaults.getKeys(true)) {
            if (defaults.isConfigurationSection(key)) {
                continue;
            }
            if (!config.contains(key)) {
                config.set(key, defaults.get(key));
                changed = true;
            }
        }
        // The file is rewritten only when at least one key was added.
        if (changed) {
            saveConfig();
        }
    }

    private YamlConfiguration loadDefaultConfigResource() {
        InputStream stream = getResource("config.yml");
        // Without a bundled resource the defaults are empty, so the merge adds nothing.
        if (stream == null) {
            return new YamlConfiguration();
        }
        // Try-with-resources closes both the reader and the stream. A read failure is logged and
        // treated as empty defaults rather than stopping startup.
        try (InputStream input = stream; InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(reader);
        } catch (IOException exception) {
            getLogger().warning("Could not read default config.yml: " + exception.getMessage());
            return new YamlConfiguration();
        }
    }

    private void registerCommands() {
        PluginCommand command = getCommand("fominingcomp");
        // getCommand returns null when the command is not declared in plugin.yml. The plugin then
        // keeps running without a command.
        if (command == null) {
            getLogger().severe("Command fominingcomp is missing in plugin.yml");
            return;
        }
        // One instance serves as both executor and tab completer.
        MainCommand executor = new MainCommand(this, messages, competitionManager, editorGui, updateChecker);
        command.setExecutor(executor);
        command.setTabCompleter(executor);
    }

    private void hookPlaceholderApi() {
        Plugin placeholderApi = getServer().getPluginManager().getPlugin("PlaceholderAPI");
        // Placeholders register only when PlaceholderAPI is installed and enabled at this moment.
        if (placeholderApi == null || !placeholderApi.isEnabled()) {
            return;
        }
        new FoMiningCompPlaceholders(this, competitionManager).register();
        getLogger().info("PlaceholderAPI detected. Registered FoMiningComp placeholders.");
    }
}
