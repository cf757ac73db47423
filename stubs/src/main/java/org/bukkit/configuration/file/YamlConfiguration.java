// Stand-in of the Paper server API, written from FoMiningComp's calls: YAML files read and written with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    private final Options options = new Options();

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException exception) {
            return new YamlConfiguration();
        }
    }

    /** Unreadable or malformed YAML gives an empty configuration, as the server logs and goes on. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            // This stub silently ignores a document whose top level is not a map, unlike Bukkit,
            // which logs it as invalid.
            if (new Yaml().load(reader) instanceof Map<?, ?> map) {
                map.forEach((key, value) -> config.set(String.valueOf(key), value));
            }
        } catch (YAMLException exception) {
            System.err.println("Could not load YAML: " + exception.getMessage());
        }
        return config;
    }

    public Options options() {
        return options;
    }

    public void save(File file) throws IOException {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setWidth(options.width);
        Map<String, Object> map = toMap();
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.writeString(file.toPath(), map.isEmpty() ? "" : new Yaml(dumper).dump(map), StandardCharsets.UTF_8);
    }

    public static final class Options {
        private int width = 80;

        public Options width(int width) {
            this.width = width;
            return this;
        }
    }
}
