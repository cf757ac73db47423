/*
 * Handles the /fominingcomp command and its tab completion. Every subcommand requires the
 * fominingcomp.admin permission; without it the sender gets a message and tab completion offers
 * nothing. The first argument picks the subcommand case-insensitively, and a missing, "help" or
 * unknown argument shows the help lines. Subcommands forward to the competition manager, editor
 * GUI, update checker and message service. All feedback goes through MessageService keys, with
 * placeholders passed as maps. onCommand always returns true, so Bukkit never prints the
 * plugin.yml usage text.
 */
package me.norrerio.foMiningComp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import me.norrerio.foMiningComp.update.UpdateChecker;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class MainCommand implements CommandExecutor, TabCompleter {
    private static final String ADMIN_PERMISSION = "fominingcomp.admin";
    private final FoMiningComp plugin;
    private final MessageService messages;
    private final CompetitionManager manager;
    private final EditorGui editorGui;
    private final UpdateChecker updateChecker;

    public MainCommand(
            FoMiningComp plugin,
            MessageService messages,
            CompetitionManager manager,
            EditorGui editorGui,
            UpdateChecker updateChecker
    ) {
        this.plugin = plugin;
        this.messages = messages;
        this.manager = manager;
        this.editorGui = editorGui;
        this.updateChecker = updateChecker;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before any argument handling, so even help is admin-only.
        if (!sender.hasPermission(ADMIN_PERMISSION)) {
            messages.send(sender, "no-permission");
            return true;
        }

        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return true;
        }

        // Locale.ROOT keeps matching stable on servers with locales such as Turkish, where "I"
        // would not lowercase to "i".
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "version" -> {
                updateChecker.sendVersion(sender);
                return true;
            }
            case "reload" -> {
                // Order matters: the file is re-read first, then input resources and messages
                // reload, and only then are competitions rebuilt. Rebuilding first would load the
                // old configuration.
                plugin.reloadConfig();
                plugin.reloadInputResources();
                messages.reload();
                manager.loadFromConfig();
                messages.send(sender, "reload");
                return true;
            }
            case "editor" -> {
                // The editor needs a Player to open for, so console and command blocks get the
                // player-only message instead.
                if (!(sender instanceof Player player)) {
                    messages.send(sender, "player-only");
                    return true;
                }
                editorGui.openMainEditor(player);
                messages.send(sender, "editor-opened");
                return true;
            }
            case "start" -> {
                if (args.length < 2) {
                    messages.send(sender, "usage-start", Map.of("label", label));
                    return true;
                }
                String id = args[1];
                // A false result is reported as an unknown id. On success no message is sent from
                // here.
                if (!manager.startCompetition(id, sender)) {
                    messages.send(sender, "competition-not-found", Map.of("id", id));
                }
                return true;
            }
            case "stop" -> {
                // No confirmation is sent from here; the sender is handed to the manager.
                manager.stopCompetition(sender);
                return true;
            }
            case "setnext" -> {
                if (args.length < 2) {
                    messages.send(sender, "usage-setnext", Map.of("label", label));
                    return true;
                }
                String id = args[1];
                // A false result is reported as an unknown id, and success echoes the id exactly
                // as typed.
                if (!manager.queueNext(id)) {
                    messages.send(sender, "competition-not-found", Map.of("id", id));
                    return true;
                }
                messages.send(sender, "set-next", Map.of("id", id));
                return true;
            }
            case "status" -> {
                sendStatus(sender);
                return true;
            }
            case "list" -> {
                sendList(sender);
                return true;
            }
            default -> {
                sendHelp(sender);
                return true;
            }
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission(ADMIN_PERMISSION)) {
            return List.of();
        }
        if (args.length == 1) {
            // Matching is by case-insensitive prefix with sorted output, so "s" suggests setnext,
            // start, status and stop in that order.
            return filter(List.of("help", "version", "editor", "reload", "start", "stop", "status", "setnext", "list"), args[0]);
        }
        // The second argument suggests competition ids, but only for start and setnext.
        if (args.length == 2 && (args[0].equalsIgnoreCase("start") || args[0].equalsIgnoreCase("setnext"))) {
            List<String> ids = manager.competitions().stream().map(CompetitionConfig::id).collect(Collectors.toList());
            return filter(ids, args[1]);
        }
        return List.of();
    }

    private void sendHelp(CommandSender sender) {
        // List order sets the order of the help lines.
        for (String key : List.of(
                "help-header",
                "help-help",
                "help-version",
                "help-editor",
                "help-reload",
                "help-start",
                "help-stop",
                "help-setnext",
                "help-status",
                "help-list"
        )) {
            messages.send(sender, key);
        }
    }

    private void sendStatus(CommandSender sender) {
        if (manager.hasActiveCompetition()) {
            // Map.of throws NullPointerException on a null value, so the active display name must
            // be non-null whenever a competition is active.
            messages.send(sender, "status-active", Map.of(
                    "name", manager.activeCompetitionDisplayName(),
                    "remaining", manager.formatDuration(manager.timeRemainingSeconds())
            ));
        } else {
            // nextCompetitionId answers "none" when nothing is scheduled, so Map.of gets no null
            // here.
            messages.send(sender, "status-inactive", Map.of(
                    "time", manager.formatDuration(manager.timeUntilNextSeconds()),
                    "id", manager.nextCompetitionId()
            ));
        }
    }

    private void sendList(CommandSender sender) {
        // Copying into a new list keeps the sort from touching the manager's collection. String
        // ordering is case-sensitive, so uppercase ids sort before lowercase ones.
        List<CompetitionConfig> competitions = new ArrayList<>(manager.competitions());
        competitions.sort(Comparator.comparing(CompetitionConfig::id));
        if (competitions.isEmpty()) {
            messages.send(sender, "list-empty");
            return;
        }
        messages.send(sender, "list-header");
        for (CompetitionConfig competition : competitions) {
            // The status placeholder gets the raw text of the state message. "materials" is the
            // number of tracked materials, not their names.
            String status = competition.enabled() ? messages.raw("state-enabled") : messages.raw("state-disabled");
            messages.send(sender, "list-entry", Map.of(
                    "id", competition.id(),
                    "status", status,
                    "materials", String.valueOf(competition.trackedMaterials().size())
            ));
        }
    }

    private List<String> filter(List<String> options, String raw) {
        // An empty partial argument matches every option. The result comes from Stream.toList,
        // which is unmodifiable.
        String lowered = raw.toLowerCase(Locale.ROOT);
        return options.stream()
                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(lowered))
                .sorted()
                .toList();
    }
}
