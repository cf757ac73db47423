/*
 * Loads one YAML file per known dialog id from a dialogs folder in the plugin data folder, copying
 * the bundled default for any file not yet on disk, and turns an InputPrompt into display text and
 * sizes. load must run before text can find any file; until then, or for an unknown id, text falls
 * back to the prompt's own values.
 */
package me.norrerio.foMiningComp.input;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class DialogConfigService {
    /**
     * Fixed set of ids that load reads; a prompt whose dialogId is not listed here always gets the
     * fallback text.
     */
    private static final List<String> DIALOG_IDS = List.of(
        "create-competition",
        "editor-text-input",
        "editor-material-input",
        "editor-material-list-input",
        "editor-number-input",
        "editor-world-list-input",
        "editor-command-list-input"
    );

    private final JavaPlugin plugin;
    private final Map<String, FileConfiguration> configs = new HashMap<>();

    public DialogConfigService(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        File folder = new File(plugin.getDataFolder(), "dialogs");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Cleared first so a reload drops entries from the previous load before refilling.
        configs.clear();
        for (String id : DIALOG_IDS) {
            String resourcePath = "dialogs/" + id + ".yml";
            File file = new File(plugin.getDataFolder(), resourcePath);
            if (!file.exists()) {
                // Passing false never overwrites; this only runs when the file is absent, so
                // edited files are kept.
                plugin.saveResource(resourcePath, false);
            }
            configs.put(id, YamlConfiguration.loadConfiguration(file));
        }
    }

    public void reload() {
        load();
    }

    public DialogText text(InputPrompt prompt) {
        FileConfiguration config = configs.get(prompt.dialogId());
        if (config == null) {
            return fallback(prompt);
        }
        // Each key falls back to the prompt value or a fixed default when absent, and the sizes
        // are clamped, so a body-width of 500 becomes 400 and a max-length of 0 becomes 1.
        return new DialogText(
            config.getString("title", prompt.title()),
            body(config, prompt.body()),
            config.getString("field-label", prompt.fieldLabel()),
            config.getString("initial-value", prompt.currentValue()),
            config.getString("confirm-button", "{good}Save"),
            config.getString("cancel-button", "{bad}Cancel"),
            clamp(config.getInt("body-width", 300), 150, 400),
            clamp(config.getInt("input-width", 300), 150, 400),
            clamp(config.getInt("button-width", 100), 80, 200),
            clamp(config.getInt("max-length", prompt.maxLength()), 1, 512)
        );
    }

    private DialogText fallback(InputPrompt prompt) {
        return new DialogText(
            prompt.title(),
            prompt.body(),
            prompt.fieldLabel(),
            prompt.currentValue(),
            "{good}Save",
            "{bad}Cancel",
            300,
            300,
            100,
            prompt.maxLength()
        );
    }

    private String body(FileConfiguration config, String fallback) {
        if (config.isList("body")) {
            // A YAML list is joined with newlines, so the lines a and b become a, a newline, then
            // b; otherwise body is read as a single string.
            return String.join("\n", config.getStringList("body"));
        }
        return config.getString("body", fallback);
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public record DialogText(
        String title,
        String body,
        String fieldLabel,
        String initialValue,
        String confirm,
        String cancel,
        int bodyWidth,
        int inputWidth,
        int buttonWidth,
        int maxLength
    ) {
    }
}
