/*
 * Holds the mutable settings of one mining competition, identified by an id that never changes.
 * The constructor fills in defaults: the display name equals the id, the icon is a diamond pickaxe
 * and only stone is tracked. It also sets no disabled worlds, a 900-second run, competition and
 * announcements and bossbar all switched on, and empty reward lists for ranks 1 to 5. Getters hand
 * out the stored collections themselves and setters keep the reference they are given, so a change
 * made through either side changes this config.
 */
package me.norrerio.foMiningComp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;

public final class CompetitionConfig {
    private final String id;
    private String displayName;
    private Material icon;
    /**
     * Starts as an EnumSet but the setter accepts any Set implementation.
     */
    private Set<Material> trackedMaterials;
    private Set<String> disabledWorlds;
    private int durationSeconds;
    private boolean enabled;
    private boolean announceStart;
    private boolean announceEnd;
    private boolean bossbarEnabled;
    /**
     * Maps a finishing rank to its reward command list. Only ranks 1 to 5 are preset, but the
     * setter can add any other rank.
     */
    private final Map<Integer, List<String>> rewardsByRank;

    public CompetitionConfig(String id) {
        this.id = id;
        this.displayName = id;
        this.icon = Material.DIAMOND_PICKAXE;
        this.trackedMaterials = EnumSet.of(Material.STONE);
        this.disabledWorlds = new HashSet<>();
        // 900 seconds is a 15-minute competition by default.
        this.durationSeconds = 900;
        this.enabled = true;
        this.announceStart = true;
        this.announceEnd = true;
        this.bossbarEnabled = true;
        this.rewardsByRank = new HashMap<>();
        // Pre-creating mutable lists lets callers add commands straight into rewardCommands(1)
        // through rewardCommands(5).
        for (int rank = 1; rank <= 5; rank++) {
            rewardsByRank.put(rank, new ArrayList<>());
        }
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Material icon() {
        return icon;
    }

    public void setIcon(Material icon) {
        this.icon = icon;
    }

    public Set<Material> trackedMaterials() {
        return trackedMaterials;
    }

    public void setTrackedMaterials(Set<Material> trackedMaterials) {
        this.trackedMaterials = trackedMaterials;
    }

    public Set<String> disabledWorlds() {
        return disabledWorlds;
    }

    public void setDisabledWorlds(Set<String> disabledWorlds) {
        this.disabledWorlds = disabledWorlds;
    }

    public int durationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public boolean enabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean announceStart() {
        return announceStart;
    }

    public void setAnnounceStart(boolean announceStart) {
        this.announceStart = announceStart;
    }

    public boolean announceEnd() {
        return announceEnd;
    }

    public void setAnnounceEnd(boolean announceEnd) {
        this.announceEnd = announceEnd;
    }

    public boolean bossbarEnabled() {
        return bossbarEnabled;
    }

    public void setBossbarEnabled(boolean bossbarEnabled) {
        this.bossbarEnabled = bossbarEnabled;
    }

    public List<String> rewardCommands(int rank) {
        // A rank with no entry gets the shared immutable empty list, so adding to it throws
        // UnsupportedOperationException. Use setRewardCommands to create a list for such a rank. A
        // rank stored with a null list returns null, because the key is present.
        return rewardsByRank.getOrDefault(rank, Collections.emptyList());
    }

    public void setRewardCommands(int rank, List<String> commands) {
        // Replaces the whole list for the rank rather than merging, and also works for ranks
        // beyond 5.
        rewardsByRank.put(rank, commands);
    }
}
