// Stand-in of the Paper server API, written from FoMiningComp's calls: the running server, its players,
// commands, scheduler and plug-ins, and the console that shows what players would see.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Server {
    private final File root;
    private final Consumer<String> output;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<UUID, Player> knownPlayers = new LinkedHashMap<>();
    private final Map<UUID, Player> onlinePlayers = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    public Server(File root, Consumer<String> output) {
        this.root = root;
        this.output = output;
    }

    /** The folder the server runs in; plug-in data lies under plugins/ there. */
    public File getRoot() {
        return root;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** Shows one line on the console, colour codes stripped; safe from any thread. */
    public synchronized void show(String line) {
        output.accept(ChatColor.stripColor(line));
    }

    public Player join(String name, boolean op) {
        Player player = new Player(this, name, op);
        knownPlayers.put(player.getUniqueId(), player);
        onlinePlayers.put(player.getUniqueId(), player);
        return player;
    }

    public void quit(Player player) {
        onlinePlayers.remove(player.getUniqueId());
    }

    /**
     * This stub returns a snapshot copy, unlike Paper, which returns a live, unmodifiable view of
     * the online players.
     */
    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(onlinePlayers.values());
    }

    /**
     * This stub matches only an exact name, ignoring case, unlike Paper, which falls back to an
     * online player whose name starts with the given text.
     */
    public Player getPlayer(String name) {
        return getOnlinePlayers().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Player getPlayer(UUID uuid) {
        return onlinePlayers.get(uuid);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = knownPlayers.get(uuid);
        return player != null ? player : new UnknownPlayer(uuid, null);
    }

    public void broadcastMessage(String message) {
        show("[broadcast] " + message);
    }

    public void registerCommand(PluginCommand command) {
        commands.put(command.getName().toLowerCase(Locale.ROOT), command);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs a command line without its slash; the console's commands that no plug-in owns are only shown. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            if (sender == console) {
                show("[console ran] " + commandLine);
            } else {
                sender.sendMessage("Unknown command. Type \"/help\" for help.");
            }
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private record UnknownPlayer(UUID getUniqueId, String getName) implements OfflinePlayer {
    }
}
