/*
 * Drives the editor with native dialogs, the default, where each prompt appears as a dialog that a
 * script line submits or cancels. The tests check the dialog's texts, that a submitted value is
 * saved, that cancelled or invalid input saves nothing and reopens the screen it came from, and
 * that reload reads an edited dialog file.
 */
package me.norrerio.foMiningComp;

import static me.norrerio.foMiningComp.ServerConsole.assertShown;
import static me.norrerio.foMiningComp.ServerConsole.count;
import static me.norrerio.foMiningComp.ServerConsole.file;
import static me.norrerio.foMiningComp.ServerConsole.yaml;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor with native dialogs, the default. Slot 10 of the list is ore_hunt. */
class EditorDialogTest {
    /**
     * The title line of ore_hunt's edit screen, counted to see how often that screen reopened.
     */
    private static final String ORE_HUNT_SCREEN = "[inventory Steve] ᴇᴅɪᴛ ᴏʀᴇ_ʜᴜɴᴛ";

    @TempDir
    Path root;

    @Test
    void dialogShowsItsTextsAndSaveReachesTheFile() throws Exception {
        // Slot 10 opens ore_hunt, slot 12 opens the icon dialog, and the submit line sends
        // GOLD_BLOCK.
        List<String> output = ServerConsole.run(root,
                "join Steve op",
                "as Steve /fominingcomp editor",
                "click Steve 10",
                "click Steve 12",
                "dialog Steve submit GOLD_BLOCK");

        // The dialog shows its title, a description, the current value, a format hint, an input
        // already filled with IRON_ORE, and two buttons. After saving, slot 12 shows the new icon.
        assertShown(output,
                "[FoMiningComp] Native dialogs enabled.",
                "[dialog Steve] Icon Material",
                "  Enter a Bukkit material name for the menu icon.",
                "  Current: IRON_ORE",
                "  Format: Bukkit material, for example DIAMOND_PICKAXE",
                "  Icon Material: IRON_ORE",
                "  [Save] [Cancel]",
                "[to Steve] FoMiningComp » Saved changes for ore_hunt.",
                "  12: GOLD_BLOCK Icon Material | Current: GOLD_BLOCK");
        // The screen appears twice: once when opened and once after the save.
        assertEquals(2, count(output, ORE_HUNT_SCREEN));
        assertEquals("GOLD_BLOCK", yaml(root, "competitions/ore_hunt.yml").getString("icon"));
    }

    @Test
    void cancelAndInvalidValuesSaveNothingAndReopenTheirScreen() throws Exception {
        ServerConsole.run(root);
        String before = Files.readString(file(root, "competitions/ore_hunt.yml"));

        // The value -5 is refused for the duration, and cancel is used on the name dialog. On the
        // list, the create dialog is opened and then cancelled.
        List<String> output = ServerConsole.run(root,
                "join Steve op",
                "as Steve /fominingcomp editor",
                "click Steve 10",
                "click Steve 16",
                "dialog Steve submit -5",
                "click Steve 10",
                "dialog Steve cancel",
                "click Steve 49",
                "click Steve 49",
                "dialog Steve cancel");

        assertShown(output,
                "[to Steve] FoMiningComp » Invalid value: -5",
                "[dialog Steve] Create Competition");
        // Both cancels are reported.
        assertEquals(2, count(output, "[to Steve] FoMiningComp » Editor prompt cancelled."));
        // Ore_hunt's screen appears three times: the first open, after the refused -5, and after
        // the first cancel.
        assertEquals(3, count(output, ORE_HUNT_SCREEN));
        assertEquals(3, count(output, "[inventory Steve] ꜰᴏᴍɪɴɪɴɢᴄᴏᴍᴘ ᴇᴅɪᴛᴏʀ"));
        // Nothing reached the file.
        assertEquals(before, Files.readString(file(root, "competitions/ore_hunt.yml")));
    }

    @Test
    void reloadReadsEditedDialogTexts() throws Exception {
        // Started directly so the dialog file can be edited after enable has written it.
        ServerConsole console = ServerConsole.start(root);
        console.await("FoMiningComp enabled.");
        Path dialog = file(root, "dialogs/editor-material-input.yml");
        // Replaces the title template with fixed text that still holds {setting}. The line "Pick
        // the Icon Material" then proves that reload reread the file and still fills in {setting}.
        Files.writeString(dialog, Files.readString(dialog).replace("title: '{theme}{setting}'", "title: 'Pick the {setting}'"));

        List<String> output = console.send(
                "/fominingcomp reload",
                "join Steve op",
                "as Steve /fominingcomp editor",
                "click Steve 10",
                "click Steve 12").stop();

        assertShown(output, "[dialog Steve] Pick the Icon Material");
    }
}
