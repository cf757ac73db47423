/*
 * Starts a StubServer on its own thread inside the test process, hands it console lines through a
 * queue and collects every printed line in a shared list. A test calls start or run, then send as
 * often as needed, optionally await, and ends with stop. Stop queues StubServer.END, waits for the
 * thread and rethrows any exception the server threw as an AssertionError. The static helpers
 * resolve paths under plugins/FoMiningComp and match output lines by substring.
 */
package me.norrerio.foMiningComp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.configuration.file.YamlConfiguration;

import stubserver.StubServer;

/**
 * Runs the stand-in server in this process, with the plug-in loaded from the classpath, and feeds it console
 * lines as a user would type them.
 */
final class ServerConsole {
    /**
     * Written by the server thread while the test thread copies or scans it, hence the
     * synchronized wrapper.
     */
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    private final Thread thread;
    /**
     * Set by the server thread when run throws, and read by stop after the join.
     */
    private volatile Exception failure;

    private ServerConsole(Path root, List<String> modrinthVersions) {
        StubServer server = new StubServer(root.toFile(), output::add, modrinthVersions);
        thread = new Thread(() -> {
            try {
                server.run(null, input);
            } catch (Exception exception) {
                failure = exception;
            }
        });
        thread.start();
    }

    /**
     * The given strings become modrinthVersions. With none given, the list is empty.
     */
    static ServerConsole start(Path root, String... modrinthVersions) {
        return new ServerConsole(root, List.of(modrinthVersions));
    }

    /** Runs the lines on a server in root, and returns what it showed once it stopped. */
    static List<String> run(Path root, String... lines) throws InterruptedException {
        return start(root).send(lines).stop();
    }

    ServerConsole send(String... lines) {
        input.addAll(List.of(lines));
        return this;
    }

    void await(String text) throws InterruptedException {
        // Polls a copy of the output every 20 ms and fails after 20 000 ms of waiting, which is
        // 1000 polls, printing everything shown so far.
        for (int waited = 0; !shown(List.copyOf(output), text); waited += 20) {
            assertTrue(waited < 20_000, () -> "Never shown: " + text + "\n" + String.join("\n", output));
            Thread.sleep(20);
        }
    }

    List<String> stop() throws InterruptedException {
        // END is queued after any pending lines, so they are processed first. If the join times
        // out after 60 seconds, stop returns the output so far.
        input.add(StubServer.END);
        thread.join(60_000);
        if (failure != null) {
            throw new AssertionError(failure);
        }
        return List.copyOf(output);
    }

    static Path file(Path root, String name) {
        return root.resolve("plugins/FoMiningComp").resolve(name);
    }

    static void write(Path root, String name, String text) throws IOException {
        Path file = file(root, name);
        // Creates the parent folders so a file can be written before the server has ever run.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    static YamlConfiguration yaml(Path root, String name) {
        return YamlConfiguration.loadConfiguration(file(root, name).toFile());
    }

    static boolean shown(List<String> output, String text) {
        // A substring is enough, so a test can match part of a line, such as a time that is still
        // changing.
        return output.stream().anyMatch(line -> line.contains(text));
    }

    static void assertShown(List<String> output, String... texts) {
        for (String text : texts) {
            assertTrue(shown(output, text), () -> "Not shown: " + text + "\n" + String.join("\n", output));
        }
    }

    static long count(List<String> output, String text) {
        // Counts matching lines, so two hits within one line count once.
        return output.stream().filter(line -> line.contains(text)).count();
    }
}
