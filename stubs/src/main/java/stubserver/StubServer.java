// Stand-in of the Paper server, written from FoMiningComp's calls: it loads one plug-in, enables it, then reads
// console lines (one a tick, 20 ticks a second) that run commands or act as players, and shows what the server
// and its players would see. "stop" or the end of input lets it run one more second, then disables the plug-in.
package stubserver;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.input.DialogInput;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class StubServer {
    /** Put on the line queue to mark the end of input. */
    public static final String END = new String("end of input");
    private static final long TICK_NANOS = 50_000_000L;
    private static final int TICKS_PER_SECOND = 20;

    private final Server server;
    private final List<String> modrinthVersions;
    private final PlaceholderAPIPlugin placeholderApi = new PlaceholderAPIPlugin();
    private long tick;
    private long resumeTick;

    public StubServer(File root, Consumer<String> output, List<String> modrinthVersions) {
        this.server = new Server(root, output);
        this.modrinthVersions = modrinthVersions;
    }

    public static void main(String[] args) throws Exception {
        List<String> versions = List.of();
        File jar = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--modrinth") && i + 1 < args.length) {
                versions = List.of(args[++i].split(","));
            } else {
                jar = new File(args[i]);
            }
        }
        if (jar == null) {
            System.err.println("Usage: java -jar server-stub.jar [--modrinth 1.0.0,1.2.0] PLUGIN.jar");
            System.exit(2);
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                input.lines().forEach(lines::add);
            } catch (IOException exception) {
                System.err.println("Could not read the console: " + exception.getMessage());
            }
            lines.add(END);
        }, "console reader");
        reader.setDaemon(true);
        reader.start();
        new StubServer(new File("."), System.out::println, versions).run(jar, lines);
        System.exit(0);
    }

    /** Loads the plug-in (from the classpath when jar is null), enables it and runs until "stop" or END. */
    public void run(File jar, BlockingQueue<String> lines) throws Exception {
        Bukkit.setServer(server);
        ModrinthStub.serve(modrinthVersions);
        server.getPluginManager().addPlugin(placeholderApi);
        JavaPlugin plugin = JavaPluginLoader.load(server, jar);
        try {
            JavaPluginLoader.enable(plugin);
        } catch (RuntimeException | LinkageError exception) {
            server.show("[server] Error occurred while enabling " + plugin.getName() + ": " + exception);
        }
        long stopTick = Long.MAX_VALUE;
        long nextTickAt = System.nanoTime();
        while (++tick < stopTick) {
            server.getScheduler().tick();
            String line = tick >= resumeTick && stopTick == Long.MAX_VALUE ? lines.poll() : null;
            if (line == END || line != null && line.trim().equals("stop")) {
                stopTick = tick + TICKS_PER_SECOND;
            } else if (line != null) {
                handle(line);
            }
            nextTickAt += TICK_NANOS;
            Thread.sleep(Duration.ofNanos(Math.max(0L, nextTickAt - System.nanoTime())));
        }
        JavaPluginLoader.disable(plugin);
    }

    private void handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (line.startsWith("/")) {
                server.dispatchCommand(server.getConsoleSender(), line.substring(1));
                return;
            }
            switch (words[0]) {
                case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "quit" -> quit(online(words[1]));
                case "as" -> server.dispatchCommand(online(words[1]), rest(line, 2).replaceFirst("^/", ""));
                case "break" -> breakBlock(online(words[1]), words[2], words.length > 3 ? words[3] : "world");
                case "click" -> server.getPluginManager().callEvent(
                        new InventoryClickEvent(online(words[1]).getOpenInventory(), Integer.parseInt(words[2])));
                case "close" -> online(words[1]).closeInventory();
                case "chat" -> chat(online(words[1]), rest(line, 2));
                case "dialog" -> pressDialog(online(words[1]), words[2].equals("submit"), rest(line, 3));
                case "tab" -> {
                    CommandSender sender = words[1].equals("console") ? server.getConsoleSender() : online(words[1]);
                    List<String> completions = server.tabComplete(sender, rest(line, 2).replaceFirst("^/", ""));
                    server.show("[tab] " + String.join(", ", completions));
                }
                case "papi" -> server.show("[papi " + words[1] + "] " + placeholderApi.setPlaceholders(online(words[1]), rest(line, 2)));
                case "wait" -> resumeTick = tick + Math.round(Double.parseDouble(words[1]) * TICKS_PER_SECOND);
                default -> server.show("[server] Unknown line: " + line);
            }
        } catch (RuntimeException exception) {
            server.show("[server] Could not run '" + line + "': " + exception);
        }
    }

    private Player online(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void join(String name, boolean op) {
        if (server.getPlayer(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        Player player = server.join(name, op);
        // The join line is sent before PlayerJoinEvent and handlers cannot change it; Paper sends
        // the event's join message after its handlers run.
        server.broadcastMessage(name + " joined the game");
        server.getPluginManager().callEvent(new PlayerJoinEvent(player));
    }

    private void quit(Player player) {
        server.getPluginManager().callEvent(new PlayerQuitEvent(player));
        server.quit(player);
        // Paper takes this line from PlayerQuitEvent, where handlers may change or clear it.
        server.broadcastMessage(player.getName() + " left the game");
    }

    private void breakBlock(Player player, String materialName, String world) {
        Material material = Material.matchMaterial(materialName);
        if (material == null) {
            throw new IllegalArgumentException("unknown material " + materialName);
        }
        // Nothing happens to the block afterwards, cancelled or not; Paper removes it and drops
        // its items only when the event is not cancelled.
        server.getPluginManager().callEvent(new BlockBreakEvent(new Block(material, new World(world)), player));
    }

    private void chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        // Fired on the main thread during a tick, whereas Paper fires this event for player chat
        // off the main thread.
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            // The line is always formatted as <name> message and sent to everyone; Paper uses the
            // event's format and recipients.
            server.broadcastMessage("<" + player.getName() + "> " + message);
        }
    }

    /** Presses Save (submit, with the text typed into every field) or Cancel on the dialog shown to the player. */
    private void pressDialog(Player player, boolean submit, String text) {
        Dialog dialog = player.getShownDialog();
        if (dialog == null) {
            throw new IllegalArgumentException(player.getName() + " has no dialog open");
        }
        Map<String, String> texts = new HashMap<>();
        for (DialogInput input : dialog.base().inputs()) {
            texts.put(input.key(), submit ? text : input.initial());
        }
        if (dialog.base().afterAction() == DialogBase.DialogAfterAction.CLOSE) {
            player.closeDialog();
        }
        (submit ? dialog.type().yes() : dialog.type().no()).action().click(new DialogResponseView(texts), player);
    }

    /** The line without its first n words; what follows them keeps its spaces. */
    private static String rest(String line, int words) {
        String[] parts = line.stripLeading().split("\\s+", words + 1);
        return parts.length > words ? parts[words] : "";
    }
}
