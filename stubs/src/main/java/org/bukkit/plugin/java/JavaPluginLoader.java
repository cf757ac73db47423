// Stand-in of the Paper server's plug-in loader, written from FoMiningComp's calls: loads a plug-in from its jar
// (or, with no jar, from the classpath, as tests do) by its plugin.yml, and enables and disables it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    private JavaPluginLoader() {
    }

    public static JavaPlugin load(Server server, File jar) throws IOException, ReflectiveOperationException {
        ClassLoader parent = JavaPluginLoader.class.getClassLoader();
        ClassLoader loader = jar == null ? parent : new URLClassLoader(new URL[]{jar.toURI().toURL()}, parent);
        PluginDescriptionFile description;
        try (InputStream input = loader.getResourceAsStream("plugin.yml")) {
            if (input == null) {
                throw new IOException("No plugin.yml in " + (jar == null ? "the classpath" : jar));
            }
            description = new PluginDescriptionFile(YamlConfiguration.loadConfiguration(new InputStreamReader(input, StandardCharsets.UTF_8)));
        }
        // Dependencies in plugin.yml are not read, and a main class that is no JavaPlugin fails
        // with ClassCastException rather than Paper's InvalidPluginException.
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.server = server;
        plugin.description = description;
        // Always under the server's root, while Paper puts the folder beside the plug-in's jar.
        plugin.dataFolder = new File(server.getRoot(), "plugins/" + description.getName());
        plugin.logger = logger(server, description.getName());
        for (String command : description.getCommands()) {
            server.registerCommand(new PluginCommand(command, plugin));
        }
        server.getPluginManager().addPlugin(plugin);
        return plugin;
    }

    public static void enable(JavaPlugin plugin) {
        plugin.logger.info("Enabling " + plugin.getName() + " v" + plugin.description.getVersion());
        plugin.enabled = true;
        plugin.onEnable();
    }

    public static void disable(JavaPlugin plugin) {
        plugin.logger.info("Disabling " + plugin.getName() + " v" + plugin.description.getVersion());
        // Unlike Paper, disabling leaves the plug-in's listeners registered and its scheduled
        // tasks running.
        plugin.onDisable();
        plugin.enabled = false;
    }

    /** A logger whose lines show on the server's console as "[NAME] text", the level before the text unless INFO. */
    private static Logger logger(Server server, String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                server.show("[" + name + "] " + level + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }
}
