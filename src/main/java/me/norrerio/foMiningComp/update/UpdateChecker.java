/*
 * Asks the Modrinth versions endpoint for the newest published version of the plugin and compares
 * it with the running version. It reports the outcome to the server log at startup, to a command
 * sender on request, and to admins as they join. All three entry points go through checkAsync,
 * which shares one cached result across callers through two volatile fields. A successful answer
 * is reused for thirty minutes unless the check is forced, while an unknown result is fetched
 * again. Results meant for players or senders are handed back to the server thread through runSync
 * before any message is sent.
 */
package me.norrerio.foMiningComp.update;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.norrerio.foMiningComp.FoMiningComp;
import me.norrerio.foMiningComp.MessageService;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public final class UpdateChecker implements Listener {
    private static final String PROJECT_ID = "fominingcomp";
    private static final String PROJECT_URL = "https://modrinth.com/plugin/" + PROJECT_ID;
    /**
     * The endpoint can be replaced at launch with the fominingcomp.update-url system property,
     * which is read once when the class loads.
     */
    private static final URI VERSIONS_URI = URI.create(System.getProperty("fominingcomp.update-url", "https://api.modrinth.com/v2/project/" + PROJECT_ID + "/version"));
    /**
     * Pulls every version_number string out of the raw JSON with a regex instead of a parser, so
     * field order and spacing around the colon don't matter.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("\"version_number\"\\s*:\\s*\"([^\"]+)\"");
    /**
     * Thirty minutes: 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final long CACHE_MILLIS = 30L * 60L * 1000L;

    private final FoMiningComp plugin;
    private final MessageService messages;
    private final HttpClient client = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(6))
            .build();
    /**
     * Starts as UNKNOWN so the first unforced call still goes to the network. It is written on
     * HTTP completion threads and read by callers, hence volatile.
     */
    private volatile UpdateResult lastResult = UpdateResult.unknown("Not checked yet");
    /**
     * Stays zero until the first fetch completes, and it is only consulted together with a
     * non-UNKNOWN lastResult.
     */
    private volatile long lastCheckedAt;

    public UpdateChecker(FoMiningComp plugin, MessageService messages) {
        this.plugin = plugin;
        this.messages = messages;
    }

    public void checkOnStartup() {
        // This callback runs on whatever thread completes the future, and it only writes to the
        // logger.
        checkAsync(false).thenAccept(result -> {
            if (result.status() == UpdateStatus.UPDATE_AVAILABLE) {
                plugin.getLogger().warning("Update available: " + result.latestVersion() + " (" + PROJECT_URL + ")");
            } else if (result.status() == UpdateStatus.UP_TO_DATE) {
                plugin.getLogger().info("Latest Modrinth version installed (" + result.latestVersion() + ").");
            } else if ("HTTP 404".equals(result.message())) {
                plugin.getLogger().info("Modrinth project not found. Skipping startup update notice.");
            } else {
                plugin.getLogger().warning("Modrinth update check failed: " + result.message());
            }
        });
    }

    public void sendVersion(CommandSender sender) {
        messages.send(sender, "update-checking");
        // The check is forced, so the command always hits the network and also refreshes the
        // shared cache used by later joins.
        checkAsync(true).thenAccept(result -> runSync(() -> {
            messages.send(sender, "version", Map.of("version", plugin.getDescription().getVersion()));
            switch (result.status()) {
                case UPDATE_AVAILABLE -> sendClickableUpdate(sender, result);
                case UP_TO_DATE -> messages.send(sender, "update-current", Map.of("current", plugin.getDescription().getVersion()));
                case UNKNOWN -> messages.send(sender, "update-failed", Map.of("error", result.message()));
            }
        }));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Players without the permission trigger no request at all.
        if (!player.hasPermission("fominingcomp.admin")) {
            return;
        }
        checkAsync(false).thenAccept(result -> runSync(() -> {
            // The player may have left while the request was pending, so online status is checked
            // again on the server thread.
            if (player.isOnline() && result.status() == UpdateStatus.UPDATE_AVAILABLE) {
                sendClickableUpdate(player, result);
            }
        }));
    }

    private CompletableFuture<UpdateResult> checkAsync(boolean force) {
        long now = System.currentTimeMillis();
        UpdateResult cached = lastResult;
        // Successful results are reused for a while; failed ones are retried at once
        if (!force && cached.status() != UpdateStatus.UNKNOWN && now - lastCheckedAt < CACHE_MILLIS) {
            // A completed future runs the caller's thenAccept callback immediately on the calling
            // thread.
            return CompletableFuture.completedFuture(cached);
        }

        HttpRequest request = HttpRequest.newBuilder(VERSIONS_URI)
                .timeout(Duration.ofSeconds(8))
                .header("User-Agent", "FoMiningComp/" + plugin.getDescription().getVersion())
                .GET()
                .build();

        // exceptionally turns network errors into UNKNOWN results, so failures are stored too and
        // get retried on the next unforced call. Calls made before the first response arrives each
        // start their own request.
        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> parseResult(response.statusCode(), response.body()))
                .exceptionally(this::failed)
                .thenApply(result -> {
                    lastResult = result;
                    lastCheckedAt = System.currentTimeMillis();
                    return result;
                });
    }

    private UpdateResult parseResult(int statusCode, String body) {
        // Any non-2xx status becomes UNKNOWN with the code as its message, for example "HTTP 404".
        if (statusCode < 200 || statusCode >= 300) {
            return UpdateResult.unknown("HTTP " + statusCode);
        }

        String latestVersion = latestVersion(body);
        if (latestVersion == null) {
            return UpdateResult.unknown("No versions found");
        }

        String currentVersion = plugin.getDescription().getVersion();
        // Only a strictly newer version counts as an update, so an equal or older local build
        // reports UP_TO_DATE.
        if (compareVersions(latestVersion, currentVersion) > 0) {
            return new UpdateResult(UpdateStatus.UPDATE_AVAILABLE, latestVersion, "Update available", PROJECT_URL);
        }
        return new UpdateResult(UpdateStatus.UP_TO_DATE, latestVersion, "Up to date", PROJECT_URL);
    }

    private String latestVersion(String body) {
        String latest = null;
        Matcher matcher = VERSION_PATTERN.matcher(body);
        // Keeps the highest version by compareVersions instead of trusting the response order. It
        // returns null when nothing matches, for example on an empty array.
        while (matcher.find()) {
            String candidate = matcher.group(1);
            if (latest == null || compareVersions(candidate, latest) > 0) {
                latest = candidate;
            }
        }
        return latest;
    }

    private UpdateResult failed(Throwable throwable) {
        // Async failures usually arrive wrapped in a CompletionException
        Throwable cause = throwable.getCause() == null ? throwable : throwable.getCause();
        // Restores the interrupt flag so the completing thread can still see that it was
        // interrupted.
        if (cause instanceof InterruptedException) {
            Thread.currentThread().interrupt();
        }
        if (cause instanceof IOException || cause instanceof InterruptedException) {
            return UpdateResult.unknown(cause.getMessage());
        }
        // Other exception types are prefixed with their simple class name, so the reason stays
        // identifiable even when the message is null.
        return UpdateResult.unknown(cause.getClass().getSimpleName() + ": " + cause.getMessage());
    }

    private int compareVersions(String left, String right) {
        String[] leftParts = tokenize(left);
        String[] rightParts = tokenize(right);
        // Missing trailing parts count as "0". So 1.2 equals 1.2.0, and 1.2.1 beats 1.2 at index
        // 2.
        int length = Math.max(leftParts.length, rightParts.length);
        for (int index = 0; index < length; index++) {
            String leftPart = index < leftParts.length ? leftParts[index] : "0";
            String rightPart = index < rightParts.length ? rightParts[index] : "0";
            int compared = comparePart(leftPart, rightPart);
            if (compared != 0) {
                return compared;
            }
        }
        return 0;
    }

    private String[] tokenize(String version) {
        // Splits on runs of non-alphanumeric characters, so "1.4.0-beta.2" gives [1, 4, 0, beta,
        // 2]. A string made only of separators becomes ["0"].
        String[] parts = version.split("[^A-Za-z0-9]+");
        return parts.length == 0 ? new String[]{"0"} : parts;
    }

    // Numeric parts rank above textual ones, so a release beats its pre-release tags
    private int comparePart(String left, String right) {
        boolean leftNumeric = left.matches("\\d+");
        boolean rightNumeric = right.matches("\\d+");
        if (leftNumeric && rightNumeric) {
            // BigInteger keeps very long numeric parts from overflowing.
            return new BigInteger(left).compareTo(new BigInteger(right));
        }
        if (leftNumeric != rightNumeric) {
            // With 1.4.0 against 1.4.0-beta, index 3 compares the padded "0" to "beta", and the
            // numeric side wins.
            return leftNumeric ? 1 : -1;
        }
        // Two text parts compare alphabetically while ignoring case, so alpha < beta < rc.
        return left.compareToIgnoreCase(right);
    }

    private void sendClickableUpdate(CommandSender sender, UpdateResult result) {
        String message = messages.render(
                messages.raw("update-available"),
                Map.of("latest", result.latestVersion(), "current", plugin.getDescription().getVersion(), "url", result.url())
        );

        // Players get every colour segment bound to the same open-URL click, while the console and
        // other senders get plain text.
        if (sender instanceof Player player) {
            ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.OPEN_URL, result.url());
            // The empty root only holds the segments as extras, so each segment keeps its own
            // formatting.
            TextComponent component = new TextComponent("");
            for (BaseComponent baseComponent : TextComponent.fromLegacyText(message)) {
                baseComponent.setClickEvent(clickEvent);
                component.addExtra(baseComponent);
            }
            player.spigot().sendMessage(component);
            return;
        }

        sender.sendMessage(message);
    }

    private void runSync(Runnable task) {
        // The Bukkit scheduler rejects tasks from a disabled plugin, so a response arriving after
        // shutdown is simply dropped.
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getServer().getScheduler().runTask(plugin, task);
    }

    private enum UpdateStatus {
        UPDATE_AVAILABLE,
        UP_TO_DATE,
        UNKNOWN
    }

    private record UpdateResult(UpdateStatus status, String latestVersion, String message, String url) {
        private static UpdateResult unknown(String message) {
            // latestVersion becomes "unknown" and a null message becomes "Unknown". This lets
            // callers put both values into Map.of, which rejects nulls.
            return new UpdateResult(UpdateStatus.UNKNOWN, "unknown", message == null ? "Unknown" : message, PROJECT_URL);
        }
    }
}
