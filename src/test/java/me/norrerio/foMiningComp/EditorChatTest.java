/*
 * Drives the in-game editor with native dialogs turned off, so every value is asked for in chat.
 * Steve opens the editor with a command, picks slots with click lines and answers with chat lines;
 * the tests then read the YAML files the editor saved. They cover toggles on both screens, each
 * chat prompt, cancelled and invalid answers, and a prompt taking exactly one answer without
 * echoing it as public chat.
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

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor with chat prompts (native dialogs off). Slot 10 of the list is ore_hunt, 11 stone_rush. */
class EditorChatTest {
    /**
     * The title line printed each time the competition list screen opens for Steve, so counting it
     * tells how often the list was shown.
     */
    private static final String LIST_SCREEN = "[inventory Steve] ꜰᴏᴍɪɴɪɴɢᴄᴏᴍᴘ ᴇᴅɪᴛᴏʀ";

    @TempDir
    Path root;

    /**
     * Runs before each test, so the config.yml on disk turns native dialogs off before the server
     * reads it.
     */
    @BeforeEach
    void chatPrompts() throws Exception {
        write(root, "config.yml", "native-dialogs:\n  enabled: false\n");
    }

    @Test
    void listScreenTogglesBroadcastCreatesAndCloses() throws Exception {
        // The console's editor command is refused because only a player can open it. Slot 48 flips
        // the global broadcast setting, and slot 49 asks for a new id, answered with gold_rush.
        // The single-prompt count below means the later clicks on 49, including the one after slot
        // 53, must not ask again.
        List<String> output = ServerConsole.run(root,
                "join Steve op",
                "/fominingcomp editor",
                "as Steve /fominingcomp editor",
                "click Steve 48",
                "click Steve 49",
                "chat Steve gold_rush",
                "click Steve 49",
                "click Steve 53",
                "click Steve 49");

        assertShown(output,
                "[console] FoMiningComp » Only players can use this command.",
                LIST_SCREEN,
                "  10: IRON_ORE Ore Hunt | ID: ore_hunt | Status: enabled | Duration: 1200s | Tracked blocks: 12",
                "  11: DIAMOND_PICKAXE Stone Rush",
                "[to Steve] FoMiningComp » Opened editor.",
                "[to Steve] FoMiningComp » Broadcast what-to-mine is now disabled",
                "  48: RED_CONCRETE Broadcast What To Mine | Global setting | Current: disabled",
                "[to Steve] FoMiningComp » Saved changes for gold_rush.",
                "[inventory Steve] ᴇᴅɪᴛ ɢᴏʟᴅ_ʀᴜꜱʜ",
                "  10: DIAMOND_PICKAXE gold_rush");
        // Only one ID prompt appears in the whole run.
        assertEquals(1, count(output, "Type the new ID in chat"));
        // A chat line that answers a prompt is never broadcast as a player message.
        assertFalse(shown(output, "<Steve>"));
        // The broadcast toggle is written back to config.yml. The default of true makes a missing
        // key fail.
        assertFalse(yaml(root, "config.yml").getBoolean("settings.broadcast-what-to-mine-enabled", true));
        assertTrue(Files.isRegularFile(file(root, "competitions/gold_rush.yml")));
    }

    @Test
    void competitionScreenTogglesAreSaved() throws Exception {
        // Slot 11 opens stone_rush. Slots 30, 28, 32 and 34 each flip one setting that starts out
        // true.
        List<String> output = ServerConsole.run(root,
                "join Steve op",
                "as Steve /fominingcomp editor",
                "click Steve 11",
                "click Steve 30",
                "click Steve 28",
                "click Steve 32",
                "click Steve 34");

        assertShown(output, "  30: GRAY_DYE Disabled", "  28: RED_CANDLE BossBar | Current: disabled",
                "  34: RED_CONCRETE Announce End | Current: disabled");
        // Each of the four clicks saves the file at once.
        assertEquals(4, count(output, "[to Steve] FoMiningComp » Saved changes for stone_rush."));
        YamlConfiguration saved = yaml(root, "competitions/stone_rush.yml");
        // Each key is read with a default of true, so a missing key fails the same way a true one
        // would.
        for (String key : List.of("enabled", "bossbar-enabled", "broadcast.start", "broadcast.end")) {
            assertFalse(saved.getBoolean(key, true), key);
        }
    }

    @Test
    void eachChatPromptSavesWhatWasTyped() throws Exception {
        // The first click on 10 opens ore_hunt. Each later click opens one prompt, and the chat
        // line after it answers that prompt.
        List<String> output = ServerConsole.run(root,
                "join Steve op",
                "as Steve /fominingcomp editor",
                "click Steve 10",
                "click Steve 10",
                "chat Steve &6Gold Hunt",
                "click Steve 12",
                "chat Steve gold_block",
                "click Steve 14",
                "chat Steve GOLD_ORE, nonsense, gold_ore",
                "click Steve 16",
                "chat Steve 600",
                "click Steve 15",
                "chat Steve World_Nether, spawn",
                "click Steve 38",
                "chat Steve eco give %player% 50;; say hi",
                "click Steve 39",
                "chat Steve none");

        // Seven answered prompts give seven saves.
        assertEquals(7, count(output, "[to Steve] FoMiningComp » Saved changes for ore_hunt."));
        assertShown(output, "Type a new display name.", "Type a material for the icon", "Type materials separated by commas.",
                "Type duration in seconds", "Type disabled world names", "Type reward commands separated with ';'.");
        assertFalse(shown(output, "<Steve>"));
        YamlConfiguration saved = yaml(root, "competitions/ore_hunt.yml");
        assertEquals("&6Gold Hunt", saved.getString("display-name"));
        // The typed gold_block comes back upper-cased.
        assertEquals("GOLD_BLOCK", saved.getString("icon"));
        // From "GOLD_ORE, nonsense, gold_ore", the unknown name is dropped and the two spellings
        // of GOLD_ORE merge into one entry.
        assertEquals(List.of("GOLD_ORE"), saved.getStringList("tracked-materials"));
        assertEquals(600, saved.getInt("duration-seconds", 0));
        // "World_Nether, spawn" is stored lower-cased, in the order spawn, world_nether.
        assertEquals(List.of("spawn", "world_nether"), saved.getStringList("disabled-worlds"));
        // "eco give %player% 50;; say hi" splits on ';', drops the empty piece and trims " say
        // hi", leaving two commands.
        assertEquals(List.of("eco give %player% 50", "say hi"), saved.getStringList("rewards.top-1"));
        // Answering none leaves top-2 with no commands.
        assertEquals(List.of(), saved.getStringList("rewards.top-2"));
    }

    @Test
    void cancelAndInvalidValuesLeaveTheFileAndTheChatPromptIsAnsweredOnce() throws Exception {
        // A first run with no lines writes the default files, so the original ore_hunt file can be
        // read before any editing.
        ServerConsole.run(root);
        String before = Files.readString(file(root, "competitions/ore_hunt.yml"));

        // Four answers must not save: CANCEL on the name prompt, abc for the duration, nonsense as
        // the only material, and x as a new id. The line hello comes after the materials prompt
        // was already answered, so it is plain chat. Each of the four editor commands opens the
        // list once.
        List<String> output = ServerConsole.run(root,
                "join Steve op",
                "as Steve /fominingcomp editor",
                "click Steve 10",
                "click Steve 10",
                "chat Steve CANCEL",
                "as Steve /fominingcomp editor",
                "click Steve 10",
                "click Steve 16",
                "chat Steve abc",
                "as Steve /fominingcomp editor",
                "click Steve 10",
                "click Steve 14",
                "chat Steve nonsense",
                "chat Steve hello",
                "as Steve /fominingcomp editor",
                "click Steve 49",
                "chat Steve x");

        assertShown(output,
                "[to Steve] FoMiningComp » Editor prompt cancelled.",
                "[to Steve] FoMiningComp » Invalid value: abc",
                "[to Steve] FoMiningComp » Invalid value: nonsense",
                "[to Steve] FoMiningComp » Invalid value: x",
                "[broadcast] <Steve> hello");
        // The four list screens match the four editor commands.
        assertEquals(4, count(output, LIST_SCREEN));
        // The ore_hunt file is unchanged to the character.
        assertEquals(before, Files.readString(file(root, "competitions/ore_hunt.yml")));
        // The refused id x creates no file.
        assertFalse(Files.exists(file(root, "competitions/x.yml")));
    }

    @Test
    void twoMessagesBeforeTheNextTickAnswerTheChatPromptOnce() throws Exception {
        // Started directly so the test can fire chat events itself once the duration prompt is
        // open.
        ServerConsole console = ServerConsole.start(root);
        console.send("join Steve op", "as Steve /fominingcomp editor", "click Steve 10", "click Steve 16");
        console.await("Type duration in seconds");
        // Chat arrives off the main thread, so a second message can come before the first is handled.
        Bukkit.getScheduler().runTask(null, () -> {
            Player steve = Bukkit.getServer().getPlayer("Steve");
            // Both events fire inside one task, so the second arrives before the first can be
            // handled. Only the first answer, 600, may be taken.
            Bukkit.getServer().getPluginManager().callEvent(new AsyncPlayerChatEvent(steve, "600"));
            Bukkit.getServer().getPluginManager().callEvent(new AsyncPlayerChatEvent(steve, "700"));
        });

        // The one-second wait lets the server process both events before stopping.
        List<String> output = console.send("wait 1").stop();

        assertEquals(1, count(output, "[to Steve] FoMiningComp » Saved changes for ore_hunt."));
        // The first answer, 600, is saved and 700 is dropped.
        assertEquals(600, yaml(root, "competitions/ore_hunt.yml").getInt("duration-seconds", 0));
    }
}
