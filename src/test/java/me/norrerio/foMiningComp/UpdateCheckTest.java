/*
 * Runs the plug-in with a list of published versions and a few console lines per test, then checks
 * the captured output for the startup update notice and the version command's reply. All four
 * tests go through run(), which starts a console in a fresh temporary folder, sends the lines and
 * returns what stop() gives back.
 */
package me.norrerio.foMiningComp;

import static me.norrerio.foMiningComp.ServerConsole.assertShown;
import static me.norrerio.foMiningComp.ServerConsole.shown;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in is version 1.0.0; the Modrinth stand-in serves the versions each test gives it. */
class UpdateCheckTest {
    private static final String URL = "https://modrinth.com/plugin/fominingcomp";

    @TempDir
    Path root;

    private List<String> run(String versions, String... lines) throws InterruptedException {
        // An empty string gives no versions at all, because "".split(",") would give one empty
        // version instead.
        return ServerConsole.start(root, versions.isEmpty() ? new String[0] : versions.split(",")).send(lines).stop();
    }

    @Test
    void newerVersionIsReportedToConsoleAndAdminsWhoJoin() throws Exception {
        // Steve joins as op and Alex joins without it, and only Steve is expected to get the
        // clickable notice.
        List<String> output = run("0.9.0,1.2.0", "/fominingcomp version", "join Steve op", "join Alex");

        assertShown(output,
                "[FoMiningComp] WARNING: Update available: 1.2.0 (" + URL + ")",
                "[console] FoMiningComp » Checking Modrinth for updates...",
                "[console] FoMiningComp » Version 1.0.0 | Author: ExampleDev",
                "[console] FoMiningComp » A new version is available: 1.2.0 (current: 1.0.0) " + URL,
                "[to Steve] FoMiningComp » A new version is available: 1.2.0 (current: 1.0.0) " + URL + " [click: " + URL + "]");
        assertFalse(shown(output, "[to Alex]"));
    }

    @Test
    void noNewerVersionIsUpToDateWhateverTheOrder() throws Exception {
        // Neither 1.0.0 nor 1.0.0-beta is expected to count as newer than the installed 1.0.0, in
        // whatever order they come.
        List<String> output = run("1.0.0,0.9.0,1.0.0-beta", "/fominingcomp version", "join Steve op");

        assertShown(output,
                "[FoMiningComp] Latest Modrinth version installed (1.0.0).",
                "[console] FoMiningComp » FoMiningComp is up to date (1.0.0).");
        assertFalse(shown(output, "[to Steve]"));
    }

    @Test
    void versionPartsCompareAsNumbers() throws Exception {
        // Compared as text, 1.0.9 would beat 1.0.10 because '9' sorts after '1', but compared as
        // numbers 10 beats both 9 and 2.
        assertShown(run("1.0.9,1.0.10,1.0.2"), "Update available: 1.0.10");
    }

    @Test
    void missingProjectFailsTheCheck() throws Exception {
        List<String> output = run("", "/fominingcomp version");

        assertShown(output,
                "[FoMiningComp] Modrinth project not found. Skipping startup update notice.",
                "[console] FoMiningComp » Could not check for updates: HTTP 404");
    }
}
