// Stand-in of the Paper server API, written from FoMiningComp's calls: what a plug-in's plugin.yml says.
package org.bukkit.plugin;

import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Set<String> commands;

    /**
     * A missing name, version or main gives null here; Paper rejects such a plugin.yml.
     */
    public PluginDescriptionFile(ConfigurationSection yaml) {
        this.name = yaml.getString("name");
        this.version = yaml.getString("version");
        this.main = yaml.getString("main");
        ConfigurationSection commandSection = yaml.getConfigurationSection("commands");
        this.commands = commandSection == null ? Set.of() : commandSection.getKeys(false);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public Set<String> getCommands() {
        return commands;
    }
}
