/*
 * Queries the plug-in's PlaceholderAPI placeholders through papi lines while idle, after a
 * setnext, during a stone_rush run and after its stop, then checks each answer. Steve and Alex
 * each break two STONE and Bob breaks one.
 */
package me.norrerio.foMiningComp;

import static me.norrerio.foMiningComp.ServerConsole.assertShown;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaceholderTest {
    @TempDir
    Path root;

    @Test
    void placeholdersAnswerWhileIdleRunningAndAfterTheEnd() throws Exception {
        // With stone_rush queued, next_id answers stone_rush and the time until next begins with
        // 0.
        List<String> output = ServerConsole.run(root,
                "join Steve op",
                "join Alex",
                "join Bob",
                "papi Steve %fominingcomp_status% %fominingcomp_active_id% %fominingcomp_active_name% %fominingcomp_next_id% %fominingcomp_time_until_next%",
                "/fominingcomp setnext stone_rush",
                "papi Steve %fominingcomp_next_id% %fominingcomp_time_until_next%",
                "/fominingcomp start stone_rush",
                "break Steve STONE",
                "break Steve STONE",
                "break Alex STONE",
                "break Alex STONE",
                "break Bob STONE",
                "papi Steve %fominingcomp_status% %fominingcomp_active_id% %fominingcomp_active_name% %fominingcomp_time_remaining%",
                "papi Bob %fominingcomp_player_score% %fominingcomp_player_rank%",
                "papi Alex %fominingcomp_player_rank% %fominingcomp_top_3_player% %fominingcomp_top_3_score%",
                "papi Alex [%fominingcomp_top_9_player%] [%fominingcomp_top_x_player%] [%fominingcomp_top_1%] [%fominingcomp_top_1_name%]",
                "/fominingcomp stop",
                "papi Steve %fominingcomp_status% %fominingcomp_player_score% %fominingcomp_top_3_player% %fominingcomp_TOP_3_SCORE%");

        // While running, the name keeps its #03fc88 colour code. Bob, with 1 block, has score 1
        // and rank 3; Alex's rank is 1, and top 3 is Bob with 1. Rank 9, the non-numeric x, and
        // top_1 with no suffix or an unknown suffix all answer empty. After the stop, the status
        // is idle and Steve's score is 0, but top 3 still answers Bob 1, and the upper-case
        // TOP_3_SCORE is matched too.
        assertShown(output,
                "[papi Steve] idle none None ",
                "[papi Steve] stone_rush 0",
                "[papi Steve] running stone_rush #03fc88Stone Rush 14m 5",
                "[papi Bob] 1 3",
                "[papi Alex] 1 Bob 1",
                "[papi Alex] [] [] [] []",
                "[papi Steve] idle 0 Bob 1");
    }
}
