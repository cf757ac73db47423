/*
 * PlaceholderAPI expansion under the identifier "fominingcomp" that answers every request by
 * reading the competition manager. onRequest lowercases the parameter and maps fixed names to
 * manager values. Any other name falls through to topPlaceholder, which parses "top_<rank>_player"
 * and "top_<rank>_score". Unknown or malformed names produce an empty string. persist returning
 * true keeps the expansion registered across PlaceholderAPI reloads.
 */
package me.norrerio.foMiningComp;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

public final class FoMiningCompPlaceholders extends PlaceholderExpansion {
    private final FoMiningComp plugin;
    private final CompetitionManager manager;

    public FoMiningCompPlaceholders(FoMiningComp plugin, CompetitionManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    @Override
    public String getIdentifier() {
        return "fominingcomp";
    }

    @Override
    public String getAuthor() {
        return "ExampleDev";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Lowercasing lets "TOP_1_PLAYER" and "top_1_player" resolve the same way.
        String normalized = params.toLowerCase();
        return switch (normalized) {
            case "time_remaining" -> manager.formatDuration(manager.timeRemainingSeconds());
            case "time_until_next" -> manager.formatDuration(manager.timeUntilNextSeconds());
            case "active_id" -> manager.activeCompetitionId();
            case "active_name" -> manager.activeCompetitionDisplayName();
            case "next_id" -> manager.nextCompetitionId();
            case "status" -> manager.hasActiveCompetition() ? "running" : "idle";
            // A request without a player context answers "0" for score and rank.
            case "player_score" -> player == null ? "0" : String.valueOf(manager.playerScore(player.getUniqueId()));
            case "player_rank" -> player == null ? "0" : String.valueOf(manager.playerRank(player.getUniqueId()));
            default -> topPlaceholder(normalized);
        };
    }

    // Handles placeholders of the form top_<rank>_player and top_<rank>_score
    private String topPlaceholder(String params) {
        if (params.startsWith("top_")) {
            // "top_3_score" splits into ["top", "3", "score"], giving rank 3 and field "score".
            // Segments after the third are ignored, and a non-numeric rank such as "top_x_score"
            // yields "".
            String[] split = params.split("_");
            if (split.length < 3) {
                return "";
            }
            int rank;
            try {
                rank = Integer.parseInt(split[1]);
            } catch (NumberFormatException ignored) {
                return "";
            }
            // A rank with no entry, such as one past the last scorer, yields "".
            CompetitionManager.ResultEntry entry = manager.topEntry(rank);
            if (entry == null) {
                return "";
            }
            return switch (split[2]) {
                case "player" -> entry.name();
                case "score" -> String.valueOf(entry.score());
                default -> "";
            };
        }
        return "";
    }
}
