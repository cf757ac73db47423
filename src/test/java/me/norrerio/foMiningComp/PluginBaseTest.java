/*
 * Checks start-up and the command layer. On enable, the default files are written and missing
 * config keys are added without overwriting set ones. An older messages section moves to
 * messages.yml. The tests also cover help, unknown subcommand and permission replies, the list
 * output, reload, and tab completion.
 */
package me.norrerio.foMiningComp;

import static me.norrerio.foMiningComp.ServerConsole.assertShown;
import static me.norrerio.foMiningComp.ServerConsole.count;
import static me.norrerio.foMiningComp.ServerConsole.file;
import static me.norrerio.foMiningComp.ServerConsole.shown;
import static me.norrerio.foMiningComp.ServerConsole.write;
import static me.norrerio.foMiningComp.ServerConsole.yaml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginBaseTest {
    @TempDir
    Path root;

    @Test
    void enableWritesTheDefaultFilesAndMergesMissingConfigKeys() throws Exception {
        // Only auto-start is set, and it is false.
        write(root, "config.yml", "settings:\n  auto-start: false\n");

        List<String> output = ServerConsole.run(root);

        assertShown(output, "[FoMiningComp] FoMiningComp enabled.", "PlaceholderAPI detected");
        // Each default file must exist after the first enable.
        for (String name : List.of("messages.yml", "competitions/stone_rush.yml", "competitions/ore_hunt.yml",
                "dialogs/create-competition.yml", "dialogs/editor-text-input.yml", "dialogs/editor-material-input.yml",
                "dialogs/editor-material-list-input.yml", "dialogs/editor-number-input.yml",
                "dialogs/editor-world-list-input.yml", "dialogs/editor-command-list-input.yml")) {
            assertTrue(Files.isRegularFile(file(root, name)), name);
        }
        YamlConfiguration config = yaml(root, "config.yml");
        // The defaults used in these reads make a missing key fail: the user's false survives, and
        // the missing delay and native-dialogs keys are filled with 15 and true.
        assertFalse(config.getBoolean("settings.auto-start", true));
        assertEquals(15, config.getInt("settings.initial-delay-seconds", -1));
        assertTrue(config.getBoolean("native-dialogs.enabled", false));
    }

    @Test
    void legacyMessagesSectionMovesToMessagesFile() throws Exception {
        // A messages section in config.yml, which is the older layout.
        write(root, "config.yml", "messages:\n  reload: 'Old reload text'\n");

        List<String> output = ServerConsole.run(root, "/fominingcomp reload");

        // The reload reply uses the moved text, so messages.yml is read after the migration.
        assertShown(output, "Migrated legacy config.yml messages to messages.yml.", "[console] Old reload text");
        assertFalse(yaml(root, "config.yml").contains("messages"));
        assertEquals("Old reload text", yaml(root, "messages.yml").getString("messages.reload"));
    }

    @Test
    void helpUnknownSubcommandAndNoPermission() throws Exception {
        // Running with no arguments and with bogus both print help. Alex, who is not an operator,
        // is refused list and gets no tab suggestions.
        List<String> output = ServerConsole.run(root,
                "/fominingcomp",
                "/fominingcomp bogus",
                "join Alex",
                "as Alex /fominingcomp list",
                "tab Alex /fominingcomp ");

        assertEquals(2, count(output, "[console] FoMiningComp » Commands:"));
        assertEquals(2, count(output, "/fominingcomp list - List all configured competitions"));
        assertShown(output, "[to Alex] FoMiningComp » You do not have permission.");
        // The list never runs for Alex.
        assertFalse(shown(output, "Configured competitions:"));
        // Exactly one tab line is printed, and it is empty.
        assertEquals(List.of("[tab] "), output.stream().filter(line -> line.startsWith("[tab]")).toList());
    }

    @Test
    void listNamesTheCompetitions() throws Exception {
        List<String> output = ServerConsole.run(root, "/fominingcomp list");

        // The default files track 12 materials for ore_hunt and 3 for stone_rush.
        assertShown(output,
                "[console] FoMiningComp » Configured competitions:",
                "[console] FoMiningComp » ore_hunt - enabled | materials: 12",
                "[console] FoMiningComp » stone_rush - enabled | materials: 3");
    }

    @Test
    void reloadReadsConfigMessagesAndCompetitionsAgain() throws Exception {
        // Started directly so the files on disk can be changed after enable has written them and
        // before reload.
        ServerConsole console = ServerConsole.start(root);
        console.await("FoMiningComp enabled.");
        Path messages = file(root, "messages.yml");
        Files.writeString(messages, Files.readString(messages).replace("Configured competitions:", "Competitions here:"));
        Path config = file(root, "config.yml");
        Files.writeString(config, Files.readString(config).replace("broadcast-what-to-mine-enabled: true", "broadcast-what-to-mine-enabled: false"));
        // The extra file has one valid and one unknown material. The list counts 1 material, and
        // the unknown one is reported along with its key path.
        write(root, "competitions/extra.yml", "enabled: false\ntracked-materials: [GOLD_ORE, NOT_A_BLOCK]\n");

        List<String> output = console.send("/fominingcomp reload", "/fominingcomp list", "/fominingcomp start stone_rush").stop();

        assertShown(output,
                "[console] FoMiningComp » Configuration reloaded.",
                "[console] FoMiningComp » Competitions here:",
                "[console] FoMiningComp » extra - disabled | materials: 1",
                "Unknown material 'NOT_A_BLOCK' in extra.tracked-materials",
                "Competition Stone Rush started.");
        // The broadcast setting switched off by reload means the start omits the block list.
        assertFalse(shown(output, "Mine these blocks"));
    }

    @Test
    void tabCompletesSubcommandsAndIds() throws Exception {
        List<String> output = ServerConsole.run(root,
                "tab console /fominingcomp s",
                "tab console /fominingcomp start ",
                "tab console /fominingcomp setnext ST",
                "tab console /fominingcomp stop s");

        // The prefix "s" matches four subcommands in sorted order, start offers every id, "ST"
        // matches stone_rush regardless of case, and stop offers nothing.
        assertEquals(List.of("[tab] setnext, start, status, stop", "[tab] ore_hunt, stone_rush", "[tab] stone_rush", "[tab] "),
                output.stream().filter(line -> line.startsWith("[tab]")).toList());
    }
}
