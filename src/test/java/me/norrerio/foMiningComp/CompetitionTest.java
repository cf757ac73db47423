/*
 * Runs whole competitions from console scripts and checks the printed lines. The tests cover a
 * manual start and stop, a timed end with its leaderboard and reward commands, which block breaks
 * score, id checks for start and setnext, queued and automatic rotation, and moving an older
 * config section into per-competition files. Each test writes its YAML into a fresh folder before
 * the server starts, so the plug-in reads it on enable. Assertions match substrings of lines, so a
 * fragment such as "14m 5" still passes while the seconds keep ticking.
 */
package me.norrerio.foMiningComp;

import static me.norrerio.foMiningComp.ServerConsole.assertShown;
import static me.norrerio.foMiningComp.ServerConsole.file;
import static me.norrerio.foMiningComp.ServerConsole.shown;
import static me.norrerio.foMiningComp.ServerConsole.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompetitionTest {
    /**
     * JUnit gives each test its own empty directory, so files written by one test never reach
     * another.
     */
    @TempDir
    Path root;

    @Test
    void startScoreAndStopPaysRewardsWithoutEndBroadcast() throws Exception {
        // Steve joins as operator. Bob joins after the start and Alex quits before the stop, so
        // the boss bar must follow the online players, and a player who has left must still be
        // paid.
        List<String> output = ServerConsole.run(root,
                "join Steve op",
                "join Alex",
                "/fominingcomp start stone_rush",
                "break Steve STONE",
                "break Steve STONE",
                "break Alex DEEPSLATE",
                "join Bob",
                "quit Alex",
                "/fominingcomp status",
                "/fominingcomp stop",
                "/fominingcomp status",
                "/fominingcomp stop");

        // The viewer list after the last "|" of a boss bar line goes from Steve and Alex, to
        // Steve, Alex and Bob, to Steve and Bob. Steve's two breaks rank him first for 1000, and
        // Alex's single DEEPSLATE break ranks him second for 700. The second stop finds nothing
        // left to stop.
        assertShown(output,
                "[bossbar]  | 1.00 | Steve, Alex",
                "[broadcast] FoMiningComp » Competition Stone Rush started. Time: 15m 00s",
                "[broadcast] FoMiningComp » Mine these blocks: COBBLESTONE, DEEPSLATE, STONE",
                "[console] FoMiningComp » Started competition Stone Rush.",
                "| Steve, Alex, Bob",
                "| 1.00 | Steve, Bob",
                "[console] FoMiningComp » Active: Stone Rush | Remaining: 14m 5",
                "[console ran] eco give Steve 1000",
                "[console ran] say #1 in stone_rush was Steve with 2 blocks",
                "[console ran] eco give Alex 700",
                "[console] FoMiningComp » Stopped the active competition.",
                "[console] FoMiningComp » No active competition. Next in: 04m 5",
                "[console] FoMiningComp » There is no active competition.");
        // At least one boss bar line carries the Stone Rush title and ends with an empty viewer
        // list after the last separator.
        assertTrue(output.stream().anyMatch(line -> line.startsWith("[bossbar] FoMiningComp | Stone Rush") && line.endsWith("| ")));
        // Stopping by command pays rewards but must not broadcast the winner line that a timed end
        // sends.
        assertFalse(shown(output, "ended. Winner"));
    }

    @Test
    void timedEndAnnouncesLeaderboardPaysRewardsAndSchedulesTheNext() throws Exception {
        // A two-second competition that tracks only STONE. The top-1 command uses every
        // placeholder, so the command that runs shows each substitution, and top-2 puts 'none'
        // before a real command.
        write(root, "competitions/quick.yml", """
                display-name: '&6Quick'
                duration-seconds: 2
                tracked-materials: [STONE]
                rewards:
                  top-1: ['give %player% %score% %rank% %competition_id% %competition_name%']
                  top-2: ['none', 'thanks %player%']
                """);

        // Steve finishes with 2 and Alex with 1. Waiting 4 seconds lets the 2-second timer run out
        // with no stop command.
        List<String> output = ServerConsole.run(root,
                "join Steve",
                "join Alex",
                "/fominingcomp start quick",
                "break Steve STONE",
                "break Alex STONE",
                "break Steve STONE",
                "wait 4",
                "/fominingcomp status");

        // "give Steve 2 1 quick Quick" traces %player%, %score%, %rank%, %competition_id% and the
        // display name with its '&6' colour code removed. After the end, status reports the next
        // start about five minutes away.
        assertShown(output,
                "[broadcast] FoMiningComp » Competition Quick ended. Winner: Steve",
                "[broadcast] FoMiningComp » #1 Steve - 2",
                "[broadcast] FoMiningComp » #2 Alex - 1",
                "[console ran] give Steve 2 1 quick Quick",
                "[console ran] thanks Alex",
                "[console] FoMiningComp » No active competition. Next in: 04m 5",
                "(quick)");
    }

    @Test
    void untrackedBlocksDisabledWorldsAndCancelledBreaksScoreNothing() throws Exception {
        // Only STONE scores. The disabled world is written as World_Nether, but the break below
        // happens in world_nether, so the world match must not depend on case.
        write(root, "competitions/quick.yml", """
                tracked-materials: [STONE]
                disabled-worlds: [World_Nether]
                rewards:
                  top-1: ['say %player% %score%']
                """);
        // Started directly instead of through run, because the listener below has to be registered
        // after the plug-in has enabled.
        ServerConsole console = ServerConsole.start(root);
        console.await("FoMiningComp enabled.");
        // Cancels every break in the world named spawn, acting like a protection plug-in. A
        // cancelled break must not count.
        Listener protection = new Listener() {
            @EventHandler
            public void onBreak(BlockBreakEvent event) {
                event.setCancelled(event.getBlock().getWorld().getName().equals("spawn"));
            }
        };
        // Registration runs as a scheduler task so it happens on the server's own thread, not on
        // the test thread.
        Bukkit.getScheduler().runTask(null, () -> Bukkit.getServer().getPluginManager().registerEvents(protection, null));

        // Of the four breaks, only the last one (STONE in the default world) may score.
        List<String> output = console.send(
                "join Steve",
                "/fominingcomp start quick",
                "break Steve IRON_ORE",
                "break Steve STONE world_nether",
                "break Steve STONE spawn",
                "break Steve STONE",
                "/fominingcomp stop").stop();

        // A score of 1 in the reward command proves that the untracked block, the disabled world
        // and the cancelled break were all ignored.
        assertShown(output, "[console ran] say Steve 1");
    }

    @Test
    void startAndSetnextRefuseMissingUnknownAndDisabledIds() throws Exception {
        // A file that holds only enabled: false gives a competition that exists but can be neither
        // started nor queued.
        write(root, "competitions/off.yml", "enabled: false\n");

        List<String> output = ServerConsole.run(root,
                "/fominingcomp start",
                "/fominingcomp setnext",
                "/fominingcomp start nope",
                "/fominingcomp start off",
                "/fominingcomp setnext off");

        assertShown(output,
                "[console] FoMiningComp » Usage: /fominingcomp start <id>",
                "[console] FoMiningComp » Usage: /fominingcomp setnext <id>",
                "[console] FoMiningComp » Competition nope was not found or is disabled.");
        // Both start off and setnext off give the not-found reply, so a disabled id gets the same
        // answer as an unknown one.
        assertEquals(2, ServerConsole.count(output, "Competition off was not found or is disabled."));
        // None of the five commands may start anything.
        assertFalse(shown(output, "started"));
    }

    @Test
    void setnextIsQueuedShownByStatusAndStartsNextOnce() throws Exception {
        // The 60-second initial delay keeps the automatic start out of the way, so the only early
        // start comes from the queue. The 1-second interval lets the rotation continue right
        // after.
        write(root, "config.yml", "settings:\n  initial-delay-seconds: 60\n  interval-between-competitions-seconds: 1\n");
        write(root, "competitions/quick.yml", "display-name: Quick\nduration-seconds: 3\n");
        write(root, "competitions/other.yml", "display-name: Other\nduration-seconds: 3\n");

        // The first status shows the queued id. After 3 seconds quick is running. The last 5
        // seconds cover its 3-second run, the 1-second gap and the next start.
        List<String> output = ServerConsole.run(root,
                "/fominingcomp setnext quick",
                "/fominingcomp status",
                "wait 3",
                "/fominingcomp status",
                "wait 5");

        assertShown(output,
                "[console] FoMiningComp » Queued quick as next competition.",
                "[console] FoMiningComp » No active competition. Next in: 00m 0",
                "(quick)",
                "[broadcast] FoMiningComp » Competition Quick started.",
                "[console] FoMiningComp » Active: Quick",
                "[broadcast] FoMiningComp » Competition Quick ended.",
                "[broadcast] FoMiningComp » Competition Other started.");
        // The queued id is used only once: after Quick ends, the rotation starts Other rather than
        // Quick again.
        assertEquals(1, ServerConsole.count(output, "Competition Quick started."), String.join("\n", output));
    }

    @Test
    void disablingTheScheduledCompetitionLetsTheRotationGoOn() throws Exception {
        write(root, "config.yml", "settings:\n  initial-delay-seconds: 60\n  interval-between-competitions-seconds: 2\n");
        write(root, "competitions/alpha.yml", "display-name: Alpha\n");
        write(root, "competitions/beta.yml", "display-name: Beta\n");

        // Slot 10 of the list opens alpha and slot 30 turns it off, so the queued competition can
        // no longer start.
        List<String> output = ServerConsole.run(root,
                "/fominingcomp setnext alpha",
                "join Steve op",
                "as Steve /fominingcomp editor",
                "click Steve 10",
                "click Steve 30",
                "wait 3");

        // The rotation passes over the disabled alpha and starts Beta within the 3-second wait.
        assertShown(output, "[to Steve] FoMiningComp » Saved changes for alpha.", "[broadcast] FoMiningComp » Competition Beta started.");
    }

    @Test
    void autoStartWaitsTheInitialDelayThenRotates() throws Exception {
        // A one-second delay, duration and interval, so seven seconds are enough for a start, an
        // end and the next start.
        write(root, "config.yml", "settings:\n  initial-delay-seconds: 1\n  interval-between-competitions-seconds: 1\n");
        write(root, "competitions/alpha.yml", "display-name: Alpha\nduration-seconds: 1\n");
        write(root, "competitions/beta.yml", "display-name: Beta\nduration-seconds: 1\n");

        List<String> output = ServerConsole.run(root, "/fominingcomp status", "wait 7");

        assertShown(output, "No active competition. Next in: 00m 0");
        // Keeps only the start and end broadcasts, in the order they appeared.
        List<String> events = output.stream().filter(line -> line.contains("started.") || line.contains("ended.")).toList();
        assertTrue(events.size() >= 3, String.join("\n", output));
        // Which competition runs first is not fixed, so the test reads it from the first event and
        // expects the other one to start after the first has ended.
        String first = events.get(0).contains("Alpha") ? "Alpha" : "Beta";
        String second = first.equals("Alpha") ? "Beta" : "Alpha";
        assertTrue(events.get(0).contains("Competition " + first + " started."), events.get(0));
        assertTrue(events.get(1).contains("Competition " + first + " ended."), events.get(1));
        assertTrue(events.get(2).contains("Competition " + second + " started."), events.get(2));
    }

    @Test
    void legacyCompetitionsSectionBecomesCompetitionFiles() throws Exception {
        // A competitions section inside config.yml, which is the older layout.
        write(root, "config.yml", """
                competitions:
                  legacy_dig:
                    display-name: Legacy Dig
                    tracked-materials: [GOLD_ORE]
                """);

        List<String> output = ServerConsole.run(root, "/fominingcomp list");

        // The section turns into competitions/legacy_dig.yml with its single tracked material, and
        // the default stone_rush file is not created in that case.
        assertShown(output, "[console] FoMiningComp » legacy_dig - enabled | materials: 1");
        assertTrue(Files.isRegularFile(file(root, "competitions/legacy_dig.yml")));
        assertFalse(Files.exists(file(root, "competitions/stone_rush.yml")));
    }
}
