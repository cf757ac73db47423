/*
 * Runs timed mining competitions. Competition definitions are loaded from per-competition YAML
 * files into an id-keyed map. One of them at a time becomes the active competition, and breaking
 * its tracked blocks adds points per player. When it ends, the ranked results are stored,
 * optionally broadcast and paid out through console reward commands. A one-second ticker drives
 * everything time-based: it refreshes the boss bar, ends the competition when its end time passes,
 * and with auto-start on starts the scheduled next competition once its start time arrives.
 * Scheduling state is shared by the ticker, the command-facing methods and endActiveCompetition,
 * which rotates through the enabled competitions. loadFromConfig must run first because it fills
 * the map and creates the ticker.
 */
package me.norrerio.foMiningComp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

public final class CompetitionManager implements Listener {

    private static final String COMPETITIONS_FOLDER = "competitions";

    private final FoMiningComp plugin;
    private final MessageService messages;
    /**
     * Keyed by lower-cased id and kept in insertion order, which is the order
     * chooseNextCompetitionId rotates through.
     */
    private final Map<String, CompetitionConfig> competitions;

    /**
     * Null whenever no competition is running; most read methods return zero, "none" or "None" in
     * that case.
     */
    private ActiveCompetition activeCompetition;
    /**
     * Id of the last competition started, used by chooseNextCompetitionId to find the next one in
     * the rotation.
     */
    private String lastCompetitionId;
    /**
     * A one-shot override for the next pick; chooseNextCompetitionId clears it as soon as it reads
     * it, whether or not it is still usable.
     */
    private String queuedNextCompetitionId;
    private String scheduledNextCompetitionId;
    /**
     * Epoch milliseconds at which the scheduled competition should start; -1 (any value of zero or
     * below) means no start time is set.
     */
    private long nextStartAtMillis;

    private boolean autoStart;
    private boolean broadcastWhatToMineEnabled;
    private int intervalBetweenCompetitionsSeconds;
    private int initialDelaySeconds;

    private BukkitTask tickerTask;
    private BossBar bossBar;
    /**
     * Results of the most recently finished competition; empty until one has ended.
     */
    private List<ResultEntry> lastResults;

    /**
     * The competition map stays empty and no ticker runs until loadFromConfig is called.
     */
    public CompetitionManager(FoMiningComp plugin, MessageService messages) {
        this.plugin = plugin;
        this.messages = messages;
        this.competitions = new LinkedHashMap<>();
        this.nextStartAtMillis = -1L;
        this.lastResults = new ArrayList<>();
    }

    /**
     * Reloads settings and competition files and resets the schedule; safe to call again at
     * runtime, because it ends a running competition before clearing the map.
     */
    public void loadFromConfig() {
        if (activeCompetition != null) {
            // Ends a running competition as manual, so its rewards are paid under its current
            // config but no result broadcast is sent.
            endActiveCompetition(true, null);
        }

        competitions.clear();

        FileConfiguration config = plugin.getConfig();
        autoStart = config.getBoolean("settings.auto-start", true);
        // Negative delays and intervals are clamped to zero, meaning start on the next tick.
        initialDelaySeconds = Math.max(0, config.getInt("settings.initial-delay-seconds", 15));
        intervalBetweenCompetitionsSeconds = Math.max(0, config.getInt("settings.interval-between-competitions-seconds", 300));
        broadcastWhatToMineEnabled = config.getBoolean("settings.broadcast-what-to-mine-enabled", true);

        File folder = competitionFolder();
        if (!folder.exists() && !folder.mkdirs()) {
            plugin.getLogger().warning("Could not create competitions folder: " + folder.getAbsolutePath());
        }

        // Migration must run before the defaults check: both do nothing once any .yml file exists,
        // so migrated competitions stop the built-in defaults from being written on top of them.
        migrateLegacyCompetitionsIfNeeded(folder, config);
        ensureDefaultCompetitions(folder);
        loadCompetitionFiles(folder);

        scheduledNextCompetitionId = null;
        queuedNextCompetitionId = null;
        nextStartAtMillis = -1L;

        // The ticker is created only once and reused across reloads; it first runs after 20 server
        // ticks and then every 20, about once per second.
        if (tickerTask == null) {
            tickerTask = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
        }
        if (autoStart) {
            scheduledNextCompetitionId = chooseNextCompetitionId();
            if (scheduledNextCompetitionId != null) {
                // With the default 15 seconds the first competition starts roughly 15 seconds
                // after the load, since tick compares against this time.
                nextStartAtMillis = System.currentTimeMillis() + initialDelaySeconds * 1000L;
            }
        }
    }

    public void shutdown() {
        destroyBossBar();
        if (tickerTask != null) {
            tickerTask.cancel();
            tickerTask = null;
        }
    }

    /**
     * Returns a copy, so callers can iterate without being affected by later creates or reloads.
     */
    public List<CompetitionConfig> competitions() {
        return new ArrayList<>(competitions.values());
    }

    public CompetitionConfig competition(String id) {
        if (id == null) {
            return null;
        }
        // Lookups are case-insensitive because every key is stored lower-cased.
        return competitions.get(id.toLowerCase(Locale.ROOT));
    }

    public boolean createCompetition(String id) {
        // Ids must be 2 to 32 characters of letters, digits, underscores or hyphens; for example
        // "ab" passes and "a" or "my comp" are rejected.
        if (id == null || !id.matches("[a-zA-Z0-9_-]{2,32}")) {
            return false;
        }
        String key = id.toLowerCase(Locale.ROOT);
        if (competitions.containsKey(key)) {
            return false;
        }

        // The config keeps the id's original case, while the map key and the file name are
        // lower-cased.
        CompetitionConfig created = new CompetitionConfig(id);

        competitions.put(key, created);
        saveCompetitionFile(created);

        // The first competition created when nothing runs or is scheduled gets the initial delay,
        // like a fresh load. While one runs, its end schedules the next, so a queued id is kept.
        if (activeCompetition == null && scheduledNextCompetitionId == null) {
            scheduledNextCompetitionId = chooseNextCompetitionId();
            if (scheduledNextCompetitionId != null) {
                nextStartAtMillis = System.currentTimeMillis() + initialDelaySeconds * 1000L;
            }
        }

        return true;
    }

    /**
     * Returns false for unknown or disabled ids; otherwise replaces any running competition and
     * starts this one at once, clearing whatever was scheduled.
     */
    public boolean startCompetition(String id, CommandSender sender) {
        CompetitionConfig config = competition(id);
        if (config == null || !config.enabled()) {
            return false;
        }

        if (activeCompetition != null) {
            // The replaced competition ends as manual, so it pays rewards but announces no
            // results.
            endActiveCompetition(true, null);
        }

        long now = System.currentTimeMillis();
        // End time is start plus duration; for example 900 seconds gives an end 900,000 ms after
        // now.
        activeCompetition = new ActiveCompetition(config, now, now + config.durationSeconds() * 1000L);
        lastCompetitionId = config.id();
        scheduledNextCompetitionId = null;
        // Clearing the schedule here is what stops tick from starting the same competition again
        // on the next pass.
        nextStartAtMillis = -1L;

        createBossBarIfNeeded(config);

        if (config.announceStart()) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("id", config.id());
            placeholders.put("name", config.displayName());
            placeholders.put("duration", formatDuration(config.durationSeconds()));
            broadcast("broadcast-start", placeholders);
        }

        if (broadcastWhatToMineEnabled) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("id", config.id());
            placeholders.put("name", config.displayName());
            placeholders.put("materials", formatMaterials(config.trackedMaterials()));
            broadcast("broadcast-what-to-mine", placeholders);
        }

        // A null sender marks an automatic start from tick, which has nobody to reply to.
        if (sender != null) {
            messages.send(sender, "competition-started", Map.of("name", config.displayName()));
        }

        return true;
    }

    /**
     * Returns false and tells the sender when nothing is running.
     */
    public boolean stopCompetition(CommandSender sender) {
        return endActiveCompetition(true, sender);
    }

    public boolean queueNext(String id) {
        CompetitionConfig config = competition(id);
        if (config == null || !config.enabled()) {
            return false;
        }

        // While a competition runs, the queue is only recorded; chooseNextCompetitionId picks it
        // up when that competition ends. With nothing running it is scheduled at once instead, so
        // it starts only once.
        queuedNextCompetitionId = config.id();
        if (activeCompetition == null) {
            scheduledNextCompetitionId = queuedNextCompetitionId;
            queuedNextCompetitionId = null;
            nextStartAtMillis = System.currentTimeMillis() + intervalBetweenCompetitionsSeconds * 1000L;
        }
        return true;
    }

    public boolean hasActiveCompetition() {
        return activeCompetition != null;
    }

    public String activeCompetitionId() {
        return activeCompetition == null ? "none" : activeCompetition.config.id();
    }

    public String activeCompetitionDisplayName() {
        return activeCompetition == null ? "None" : activeCompetition.config.displayName();
    }

    /**
     * Integer division rounds down, so 59,999 ms left reports 59 seconds; a passed end time
     * reports 0 rather than a negative value.
     */
    public long timeRemainingSeconds() {
        if (activeCompetition == null) {
            return 0L;
        }
        long remainingMillis = activeCompetition.endsAtMillis - System.currentTimeMillis();
        return Math.max(0L, remainingMillis / 1000L);
    }

    public long timeUntilNextSeconds() {
        // Reports zero while a competition runs or when no start time is set.
        if (activeCompetition != null || nextStartAtMillis <= 0L) {
            return 0L;
        }

        long remainingMillis = nextStartAtMillis - System.currentTimeMillis();
        return Math.max(0L, remainingMillis / 1000L);
    }

    public String nextCompetitionId() {
        return scheduledNextCompetitionId == null ? "none" : scheduledNextCompetitionId;
    }

    public int playerScore(UUID uuid) {
        if (activeCompetition == null) {
            return 0;
        }
        return activeCompetition.scores.getOrDefault(uuid, 0);
    }

    /**
     * Rank is one plus the number of players with a strictly higher score, so ties share a rank:
     * with scores A=10, B=10 and C=5, A and B are rank 1 and C is rank 3. Players with no points
     * get 0.
     */
    public int playerRank(UUID uuid) {
        if (activeCompetition == null) {
            return 0;
        }

        int playerScore = activeCompetition.scores.getOrDefault(uuid, 0);

        if (playerScore <= 0) {
            return 0;
        }

        int rank = 1;
        for (int score : activeCompetition.scores.values()) {
            if (score > playerScore) {
                rank++;
            }
        }

        return rank;
    }

    /**
     * Ranks are 1-based. While a competition runs, the list is rebuilt from live scores on every
     * call; otherwise the stored results of the last finished one are used.
     */
    public ResultEntry topEntry(int rank) {
        if (rank < 1) {
            return null;
        }
        List<ResultEntry> source = activeCompetition == null ? lastResults : buildResults(activeCompetition.scores);
        if (rank > source.size()) {
            return null;
        }
        return source.get(rank - 1);
    }

    /**
     * Negative input is treated as zero. For example 3725 seconds gives h=1, m=2, s=5 and prints
     * "01h 02m 05s", while 125 seconds prints "02m 05s" with no hours part.
     */
    public String formatDuration(long seconds) {
        long clamped = Math.max(0L, seconds);
        long h = clamped / 3600L;
        long m = (clamped % 3600L) / 60L;
        long s = clamped % 60L;
        if (h > 0L) {
            return String.format("%02dh %02dm %02ds", h, m, s);
        }
        return String.format("%02dm %02ds", m, s);
    }

    public boolean broadcastWhatToMineEnabled() {
        return broadcastWhatToMineEnabled;
    }

    /**
     * Writes the flag straight to the plugin config and saves it, so it survives the next reload.
     */
    public void setBroadcastWhatToMineEnabled(boolean enabled) {
        this.broadcastWhatToMineEnabled = enabled;
        plugin.getConfig().set("settings.broadcast-what-to-mine-enabled", enabled);
        plugin.saveConfig();
    }

    /**
     * Each setter below edits the shared config object in place and rewrites its file, returning
     * false for an unknown id; a running competition holds the same object, so most edits affect
     * it immediately.
     */
    public boolean setDisplayName(String id, String displayName) {
        CompetitionConfig config = competition(id);
        if (config == null) {
            return false;
        }
        config.setDisplayName(displayName);
        saveCompetitionFile(config);
        return true;
    }

    public boolean setIcon(String id, Material icon) {
        CompetitionConfig config = competition(id);
        if (config == null) {
            return false;
        }
        config.setIcon(icon);
        saveCompetitionFile(config);
        return true;
    }

    public boolean setTrackedMaterials(String id, Set<Material> materials) {
        CompetitionConfig config = competition(id);
        // An empty set is refused, so a competition always tracks at least one material, as
        // parseCompetition also ensures.
        if (config == null || materials.isEmpty()) {
            return false;
        }
        config.setTrackedMaterials(materials);
        saveCompetitionFile(config);
        return true;
    }

    public boolean setDisabledWorlds(String id, Set<String> worlds) {
        CompetitionConfig config = competition(id);
        if (config == null) {
            return false;
        }
        config.setDisabledWorlds(worlds);
        saveCompetitionFile(config);
        return true;
    }

    public boolean setDurationSeconds(String id, int seconds) {
        CompetitionConfig config = competition(id);
        if (config == null || seconds <= 0) {
            return false;
        }
        config.setDurationSeconds(seconds);
        saveCompetitionFile(config);
        return true;
    }

    public boolean setEnabled(String id, boolean enabled) {
        CompetitionConfig config = competition(id);
        if (config == null) {
            return false;
        }
        config.setEnabled(enabled);
        saveCompetitionFile(config);
        // Disabling the running competition ends it as manual: rewards are paid but results are
        // not broadcast.
        if (!enabled && activeCompetition != null && activeCompetition.config.id().equalsIgnoreCase(config.id())) {
            endActiveCompetition(true, null);
        }
        return true;
    }

    public boolean setAnnounceStart(String id, boolean enabled) {
        CompetitionConfig config = competition(id);
        if (config == null) {
            return false;
        }
        config.setAnnounceStart(enabled);
        saveCompetitionFile(config);
        return true;
    }

    public boolean setAnnounceEnd(String id, boolean enabled) {
        CompetitionConfig config = competition(id);
        if (config == null) {
            return false;
        }
        config.setAnnounceEnd(enabled);
        saveCompetitionFile(config);
        return true;
    }

    public boolean setBossbarEnabled(String id, boolean enabled) {
        CompetitionConfig config = competition(id);
        if (config == null) {
            return false;
        }
        config.setBossbarEnabled(enabled);
        saveCompetitionFile(config);

        // The bar is rebuilt so turning it on or off takes effect on the running competition
        // without waiting for the next one.
        if (activeCompetition != null && activeCompetition.config.id().equalsIgnoreCase(config.id())) {
            destroyBossBar();
            createBossBarIfNeeded(activeCompetition.config);
        }
        return true;
    }

    public boolean setRewardCommands(String id, int rank, List<String> commands) {
        CompetitionConfig config = competition(id);
        // Only ranks 1 to 5 have reward slots, matching the loops in parseCompetition,
        // saveCompetitionFile and executeRewards.
        if (config == null || rank < 1 || rank > 5) {
            return false;
        }
        config.setRewardCommands(rank, commands);
        saveCompetitionFile(config);
        return true;
    }

    /**
     * MONITOR priority with ignoreCancelled means only breaks that no other handler cancelled are
     * counted.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // Reading the field once into a local keeps every check below on the same competition
        // object.
        ActiveCompetition running = activeCompetition;
        if (running == null) {
            return;
        }

        if (!running.config.trackedMaterials().contains(event.getBlock().getType())) {
            return;
        }

        // Lower-casing matches parseCompetition, which stores disabled world names lower-cased.
        String worldName = event.getBlock().getWorld().getName().toLowerCase(Locale.ROOT);
        if (running.config.disabledWorlds().contains(worldName)) {
            return;
        }

        // Each counted break adds one point, and a player's first break creates their entry.
        running.scores.merge(event.getPlayer().getUniqueId(), 1, Integer::sum);
    }

    /**
     * Keeps the boss bar audience in step with online players, since the bar is built from the
     * players online when it was created.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (bossBar != null) {
            bossBar.addPlayer(event.getPlayer());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if (bossBar != null) {
            bossBar.removePlayer(event.getPlayer());
        }
    }

    /**
     * Runs about once per second. While a competition runs it only updates the bar and checks the
     * end time; otherwise, with auto-start on, it picks a competition if none is scheduled and
     * starts it once its start time is reached.
     */
    private void tick() {
        if (activeCompetition != null) {
            updateBossBar();
            if (System.currentTimeMillis() >= activeCompetition.endsAtMillis) {
                endActiveCompetition(false, null);
            }
            return;
        }

        if (!autoStart) {
            return;
        }

        if (scheduledNextCompetitionId == null) {
            scheduledNextCompetitionId = chooseNextCompetitionId();
        }

        if (scheduledNextCompetitionId == null) {
            return;
        }

        // A missing start time, for example after a failed start cleared the schedule, is set one
        // full interval ahead.
        if (nextStartAtMillis <= 0L) {
            nextStartAtMillis = System.currentTimeMillis() + intervalBetweenCompetitionsSeconds * 1000L;
        }

        if (System.currentTimeMillis() >= nextStartAtMillis) {
            // startCompetition clears the schedule and sets the start time to -1, so this fires
            // once per scheduled start. If the scheduled competition was disabled or removed in the
            // meantime, the schedule is cleared so the next tick chooses another.
            if (!startCompetition(scheduledNextCompetitionId, null)) {
                scheduledNextCompetitionId = null;
            }
        }
    }

    /**
     * Builds a config from a YAML section, filling defaults for missing values. Display name falls
     * back to the id, and a missing or unknown icon falls back to DIAMOND_PICKAXE. Duration
     * defaults to 900 seconds and is at least 1, and all flags default to true.
     */
    private CompetitionConfig parseCompetition(String id, ConfigurationSection section) {
        CompetitionConfig config = new CompetitionConfig(id);
        config.setDisplayName(section.getString("display-name", id));
        config.setIcon(parseMaterial(section.getString("icon"), Material.DIAMOND_PICKAXE, id + ".icon"));

        Set<Material> materials = EnumSet.noneOf(Material.class);
        for (String raw : section.getStringList("tracked-materials")) {
            Material parsed = parseMaterial(raw, null, id + ".tracked-materials");
            if (parsed != null) {
                materials.add(parsed);
            }
        }
        // When none of the listed materials can be parsed, STONE is tracked so the competition can
        // still score.
        if (materials.isEmpty()) {
            materials.add(Material.STONE);
        }
        config.setTrackedMaterials(materials);

        Set<String> disabledWorlds = new HashSet<>();
        for (String world : section.getStringList("disabled-worlds")) {
            if (world != null && !world.isBlank()) {
                disabledWorlds.add(world.trim().toLowerCase(Locale.ROOT));
            }
        }
        config.setDisabledWorlds(disabledWorlds);

        config.setDurationSeconds(Math.max(1, section.getInt("duration-seconds", 900)));
        config.setEnabled(section.getBoolean("enabled", true));
        config.setBossbarEnabled(section.getBoolean("bossbar-enabled", true));
        config.setAnnounceStart(section.getBoolean("broadcast.start", true));
        config.setAnnounceEnd(section.getBoolean("broadcast.end", true));

        ConfigurationSection rewards = section.getConfigurationSection("rewards");
        // Missing reward sections or ranks produce empty lists; entries such as blanks or "none"
        // are dropped by cleanRewardList.
        for (int rank = 1; rank <= 5; rank++) {
            List<String> commands = rewards == null
                    ? new ArrayList<>()
                    : new ArrayList<>(rewards.getStringList("top-" + rank));
            config.setRewardCommands(rank, cleanRewardList(commands));
        }

        return config;
    }

    /**
     * Returns false when nothing is running. The manual flag only controls the result broadcast;
     * rewards and the next schedule are handled the same way for manual and timed ends.
     */
    private boolean endActiveCompetition(boolean manual, CommandSender sender) {
        if (activeCompetition == null) {
            if (sender != null) {
                messages.send(sender, "no-active-competition");
            }
            return false;
        }

        ActiveCompetition finished = activeCompetition;
        // The field is cleared before broadcasting and paying rewards, so block breaks and ticks
        // from here on see no running competition.
        activeCompetition = null;
        destroyBossBar();

        List<ResultEntry> results = buildResults(finished.scores);
        // Stored for topEntry, which serves these results until the next competition starts.
        lastResults = results;

        // Results are only announced when the competition ran out on its own
        if (finished.config.announceEnd() && !manual) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("id", finished.config.id());
            placeholders.put("name", finished.config.displayName());
            // The winner is the first sorted entry; with no scores the placeholder becomes "None".
            placeholders.put("winner", results.isEmpty() ? "None" : results.getFirst().name());
            broadcast("broadcast-end", placeholders);

            // At most the top five entries are listed.
            for (int i = 0; i < Math.min(5, results.size()); i++) {
                ResultEntry entry = results.get(i);
                String line = messages.render(
                        messages.raw("leaderboard-entry"),
                        Map.of(
                                "rank", String.valueOf(entry.rank()),
                                "player", entry.name(),
                                "score", String.valueOf(entry.score())
                        )
                );
                Bukkit.broadcastMessage(line);
            }
        }

        // Rewards run for manual ends too; only the announcement depends on the flag.
        executeRewards(finished.config, results);

        if (autoStart) {
            scheduledNextCompetitionId = chooseNextCompetitionId();
            if (scheduledNextCompetitionId != null) {
                // After every end the next start is one interval away; with the default 300
                // seconds it is five minutes later.
                nextStartAtMillis = System.currentTimeMillis() + intervalBetweenCompetitionsSeconds * 1000L;
            }
        }

        if (sender != null) {
            messages.send(sender, "competition-stopped");
        }

        return true;
    }

    /**
     * Sorts players by score, highest first, and numbers them 1, 2, 3 in that order. Unlike
     * playerRank, equal scores get consecutive ranks here, in whatever order the sort leaves them.
     */
    private List<ResultEntry> buildResults(Map<UUID, Integer> scores) {
        if (scores.isEmpty()) {
            return List.of();
        }

        List<Map.Entry<UUID, Integer>> sorted = new ArrayList<>(scores.entrySet());
        sorted.sort(Map.Entry.<UUID, Integer>comparingByValue().reversed());

        List<ResultEntry> result = new ArrayList<>();
        int rank = 1;
        for (Map.Entry<UUID, Integer> entry : sorted) {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(entry.getKey());
            // When the server knows no name for the player, the first 8 characters of the UUID
            // string are shown instead.
            String name = offlinePlayer.getName() == null
                    ? entry.getKey().toString().substring(0, 8)
                    : offlinePlayer.getName();
            result.add(new ResultEntry(entry.getKey(), name, entry.getValue(), rank++));
        }

        return result;
    }

    /**
     * Runs each rank's commands from the console with placeholders filled in; ranks beyond the
     * number of scoring players are skipped, so with two scorers only ranks 1 and 2 are paid.
     */
    private void executeRewards(CompetitionConfig config, List<ResultEntry> results) {
        for (int rank = 1; rank <= 5; rank++) {
            if (rank > results.size()) {
                continue;
            }

            // The list is cleaned again here because setRewardCommands stores commands as given,
            // not cleaned.
            List<String> commands = cleanRewardList(config.rewardCommands(rank));
            if (commands.isEmpty()) {
                continue;
            }

            ResultEntry entry = results.get(rank - 1);
            for (String command : commands) {
                String parsed = command
                        .replace("%player%", entry.name())
                        .replace("%score%", String.valueOf(entry.score()))
                        .replace("%rank%", String.valueOf(rank))
                        .replace("%competition_id%", config.id())
                        .replace("%competition_name%", ColorUtil.colorize(config.displayName()));
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsed);
            }
        }
    }

    /**
     * Drops nulls, blank lines and any "none" entry (in any case), and trims the rest; always
     * returns a new mutable list.
     */
    private List<String> cleanRewardList(List<String> raw) {
        if (raw == null || raw.isEmpty()) {
            return new ArrayList<>();
        }
        return raw.stream()
                .filter(Objects::nonNull)
                .map(String::trim)
                .filter(line -> !line.isEmpty())
                .filter(line -> !line.equalsIgnoreCase("none"))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Does nothing when the competition has the bar turned off, leaving bossBar null so the join,
     * quit and update handlers skip it.
     */
    private void createBossBarIfNeeded(CompetitionConfig config) {
        if (!config.bossbarEnabled()) {
            return;
        }
        bossBar = Bukkit.createBossBar("", BarColor.GREEN, BarStyle.SEGMENTED_10);
        for (Player player : Bukkit.getOnlinePlayers()) {
            bossBar.addPlayer(player);
        }
        updateBossBar();
    }

    private void updateBossBar() {
        if (bossBar == null || activeCompetition == null) {
            return;
        }

        long remaining = timeRemainingSeconds();
        // Progress is the share of time left, for example 450 of 900 seconds gives 0.5; it is
        // clamped to 0..1 as the bar requires.
        double progress = activeCompetition.config.durationSeconds() <= 0
                ? 0.0
                : ((double) remaining) / activeCompetition.config.durationSeconds();
        bossBar.setProgress(Math.max(0.0, Math.min(1.0, progress)));

        // The title template is read from the in-memory plugin config on every update, with a
        // built-in default when it is not set.
        String titleTemplate = plugin.getConfig().getString("settings.bossbar-title",
                "{theme}FoMiningComp {muted}| {theme}{name} {muted}- {theme}{time}");

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("name", activeCompetition.config.displayName());
        placeholders.put("time", formatDuration(remaining));

        bossBar.setTitle(messages.render(titleTemplate, placeholders));
    }

    private void destroyBossBar() {
        if (bossBar != null) {
            bossBar.removeAll();
            bossBar = null;
        }
    }

    /**
     * Returns null when no competition is enabled. Otherwise it returns the queued id if still
     * valid, then the first enabled competition if none has run yet. Failing both, it returns the
     * one after the last competition in enabled order, wrapping around. For example, with enabled
     * [a, b, c] and last c, the result is a.
     */
    private String chooseNextCompetitionId() {
        List<CompetitionConfig> enabledCompetitions = competitions.values().stream()
                .filter(CompetitionConfig::enabled)
                .toList();

        if (enabledCompetitions.isEmpty()) {
            return null;
        }

        // A queued competition takes priority over the rotation
        if (queuedNextCompetitionId != null) {
            CompetitionConfig queued = competition(queuedNextCompetitionId);
            queuedNextCompetitionId = null;
            if (queued != null && queued.enabled()) {
                return queued.id();
            }
        }

        if (lastCompetitionId == null) {
            return enabledCompetitions.getFirst().id();
        }

        int currentIndex = -1;
        for (int i = 0; i < enabledCompetitions.size(); i++) {
            if (enabledCompetitions.get(i).id().equalsIgnoreCase(lastCompetitionId)) {
                currentIndex = i;
                break;
            }
        }

        // A last competition that is now disabled or removed is not found, so rotation restarts at
        // the first enabled one.
        int nextIndex = currentIndex < 0
                ? 0
                : (currentIndex + 1) % enabledCompetitions.size();
        return enabledCompetitions.get(nextIndex).id();
    }

    /**
     * Uses Bukkit's Material.matchMaterial on the trimmed text. A blank value returns the fallback
     * silently, while an unknown name logs a warning and returns the fallback. A null fallback
     * means the value is skipped.
     */
    private Material parseMaterial(String raw, Material fallback, String context) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }

        Material parsed = Material.matchMaterial(raw.trim());
        if (parsed != null) {
            return parsed;
        }

        String fallbackText = fallback == null ? "skipping value" : "using " + fallback.name();
        plugin.getLogger().warning("Unknown material '" + raw.trim() + "' in " + context + "; "
                + fallbackText + ". Check this material exists on the current server version.");
        return fallback;
    }

    /**
     * Names are sorted so the broadcast lists materials in alphabetical order, independent of set
     * order.
     */
    private String formatMaterials(Set<Material> materials) {
        return materials.stream()
                .map(Enum::name)
                .sorted()
                .collect(Collectors.joining(", "));
    }

    private void broadcast(String key, Map<String, String> placeholders) {
        Bukkit.broadcastMessage(messages.render(messages.raw(key), placeholders));
    }

    private File competitionFolder() {
        return new File(plugin.getDataFolder(), COMPETITIONS_FOLDER);
    }

    /**
     * Each .yml file becomes one competition whose id is the file name without its four-character
     * ".yml" ending. A null listing, as when the folder could not be read, loads nothing.
     */
    private void loadCompetitionFiles(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files == null) {
            return;
        }

        for (File file : files) {
            String id = file.getName().substring(0, file.getName().length() - 4);
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            CompetitionConfig competition = parseCompetition(id, yaml);
            competitions.put(id.toLowerCase(Locale.ROOT), competition);
        }
    }

    /**
     * Writes two sample competitions only when the folder holds no .yml files, so existing or
     * migrated competitions are never overwritten.
     */
    private void ensureDefaultCompetitions(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files != null && files.length > 0) {
            return;
        }

        CompetitionConfig stoneRush = new CompetitionConfig("stone_rush");
        stoneRush.setDisplayName(MessageService.DEFAULT_THEME_HEX + "Stone Rush");
        stoneRush.setIcon(Material.DIAMOND_PICKAXE);
        stoneRush.setDurationSeconds(900);
        stoneRush.setTrackedMaterials(EnumSet.of(Material.STONE, Material.DEEPSLATE, Material.COBBLESTONE));
        stoneRush.setRewardCommands(1, List.of("eco give %player% 1000", "say #1 in %competition_id% was %player% with %score% blocks"));
        stoneRush.setRewardCommands(2, List.of("eco give %player% 700"));
        stoneRush.setRewardCommands(3, List.of("eco give %player% 400"));

        CompetitionConfig oreHunt = new CompetitionConfig("ore_hunt");
        oreHunt.setDisplayName(MessageService.DEFAULT_THEME_HEX + "Ore Hunt");
        oreHunt.setIcon(Material.IRON_ORE);
        oreHunt.setDurationSeconds(1200);
        oreHunt.setTrackedMaterials(EnumSet.of(
                Material.COAL_ORE,
                Material.IRON_ORE,
                Material.COPPER_ORE,
                Material.GOLD_ORE,
                Material.DIAMOND_ORE,
                Material.EMERALD_ORE,
                Material.DEEPSLATE_COAL_ORE,
                Material.DEEPSLATE_IRON_ORE,
                Material.DEEPSLATE_COPPER_ORE,
                Material.DEEPSLATE_GOLD_ORE,
                Material.DEEPSLATE_DIAMOND_ORE,
                Material.DEEPSLATE_EMERALD_ORE
        ));
        oreHunt.setRewardCommands(1, List.of("eco give %player% 2500"));
        oreHunt.setRewardCommands(2, List.of("eco give %player% 1750"));
        oreHunt.setRewardCommands(3, List.of("eco give %player% 1000"));
        oreHunt.setRewardCommands(4, List.of("eco give %player% 500"));
        oreHunt.setRewardCommands(5, List.of("eco give %player% 250"));

        saveCompetitionFile(stoneRush);
        saveCompetitionFile(oreHunt);
    }

    /**
     * Copies competitions defined under "competitions" in the main config into per-competition
     * files, applying parseCompetition's defaults. It runs only while the folder has no .yml files
     * and leaves the main config untouched.
     */
    private void migrateLegacyCompetitionsIfNeeded(File folder, FileConfiguration mainConfig) {
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files != null && files.length > 0) {
            return;
        }

        ConfigurationSection legacy = mainConfig.getConfigurationSection("competitions");
        if (legacy == null || legacy.getKeys(false).isEmpty()) {
            return;
        }

        for (String id : legacy.getKeys(false)) {
            ConfigurationSection section = legacy.getConfigurationSection(id);
            if (section == null) {
                continue;
            }
            CompetitionConfig parsed = parseCompetition(id, section);
            saveCompetitionFile(parsed);
        }
    }

    /**
     * Rewrites the whole file from the in-memory config, so values not written here are not kept.
     * Materials and worlds are sorted for stable output, and all five reward slots are always
     * written. A failed save is only logged, and the in-memory change stays.
     */
    private void saveCompetitionFile(CompetitionConfig competition) {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("enabled", competition.enabled());
        yaml.set("display-name", competition.displayName());
        yaml.set("icon", competition.icon().name());
        yaml.set("duration-seconds", competition.durationSeconds());
        yaml.set("bossbar-enabled", competition.bossbarEnabled());
        yaml.set("broadcast.start", competition.announceStart());
        yaml.set("broadcast.end", competition.announceEnd());

        List<String> materials = competition.trackedMaterials().stream()
                .map(Enum::name)
                .sorted()
                .toList();
        yaml.set("tracked-materials", materials);
        yaml.set("disabled-worlds", competition.disabledWorlds().stream().sorted().toList());

        for (int rank = 1; rank <= 5; rank++) {
            yaml.set("rewards.top-" + rank, competition.rewardCommands(rank));
        }

        // The file name is the lower-cased id, matching the map key that loadCompetitionFiles
        // derives from it.
        File target = new File(competitionFolder(), competition.id().toLowerCase(Locale.ROOT) + ".yml");
        try {
            yaml.save(target);
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not save competition file " + target.getName() + ": " + exception.getMessage());
        }
    }

    /**
     * The rank is the 1-based position in the sorted results of buildResults.
     */
    public record ResultEntry(UUID uuid, String name, int score, int rank) {
    }

    /**
     * State of the running competition. Its config is the same object held in the competitions
     * map, and its scores map from player UUID to blocks counted.
     */
    private static final class ActiveCompetition {
        private final CompetitionConfig config;
        private final long startsAtMillis;
        private final long endsAtMillis;
        private final Map<UUID, Integer> scores;

        private ActiveCompetition(CompetitionConfig config, long startsAtMillis, long endsAtMillis) {
            this.config = config;
            this.startsAtMillis = startsAtMillis;
            this.endsAtMillis = endsAtMillis;
            this.scores = new HashMap<>();
        }
    }
}
