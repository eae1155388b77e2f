/*
 * Runs a server-only game process and checks each mod subcommand by the text it answers with,
 * including answers in another server language. Commands exist only when enableCommands is set in
 * the config, and subcommands that change the server need the configured permission level, which
 * is checked with two players of different levels.
 */
package com.ixnovo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerCommandsTest {
    @TempDir
    Path dir;

    @Test
    void everySubcommandAnswersFromTheWorld() throws Exception {
        try (GameProcess game = GameProcess.withConfig(dir, "[general]\nenableCommands = true\n")) {
            game.await("Server started");
            game.run("summon zombie 3 64 3", "Summoned");
            game.run("summon item 20 64 20 item=stone,count=7", "Summoned");
            // With default settings, the view and simulation distances both report 10 chunks.
            game.run("fv fps", "[IxnoVo Server Telemetry] ViewDist: 10 chunks | SimDist: 10 chunks");
            game.run("ixnovo memory", "[IxnoVo Memory] Heap Used:");
            game.run("janitor hardware", "[IxnoVo Server Hardware]");
            game.run("fv hud", "Live FPS HUD is a client-side overlay");
            game.run("fv benchmark", "[IxnoVo Server Snapshot] AI-DAB Ticks Saved/s:");
            for (String preset : new String[]{"ultra", "overdrive", "turbo", "unleash"}) {
                game.run("fv " + preset, "[IxnoVo Server Boost] Preset '");
            }
            for (String preset : new String[]{"ultra", "turbo", "120", "500", "auto", "reset"}) {
                game.run("fv boost " + preset, "Preset '" + preset + "' applied");
            }
            // Without an argument, boost applies 'auto', and the simulation distance it reports
            // has changed from 10 to 5 by this point.
            game.run("fv boost", "Preset 'auto' applied (Server SimDist=5 chunks");
            game.run("fv boost MAX", "Preset 'max' applied (Server SimDist=5 chunks");
            game.run("fv viewdistance 48", "Extended Horizon set to 48 chunks (Simulation Distance locked at 5 chunks");
            // Values above 256 are rejected by the argument parser.
            game.run("fv viewdistance 300", "Integer must not be more than 256, found 300");
            game.run("fv fps", "ViewDist: 48 chunks | SimDist: 5 chunks");
            // The stats output counts the single stack of 7 summoned above.
            game.run("fv stats", "Ground Stacks: 1 (7 items)");
            // The zombie at 3, 64, 3 lies in chunk (0, 0), so that chunk reports one monster.
            game.await("#1 [minecraft:overworld] Chunk (0, 0) @ [8, ~, 8] -> Entities: 1 (Monsters: 1, Animals: 0, Items: 0)");
            game.run("fv clear", "Sweep completed: removed 0 item stacks (0 total items)");
            // A plain clear leaves the freshly summoned stack alone; clear all removes it with its
            // 7 items.
            game.run("fv clear all", "Sweep completed: removed 1 item stacks (7 total items)");
            game.run("fv toggle", "timer is now PAUSED");
            // Resuming the timer restarts it at a full 600 seconds.
            game.run("fv toggle", "timer is now RESUMED (next sweep in 600 seconds)");
        }
    }

    @Test
    void commandsExistOnlyWhenEnabledAndServerOnesNeedThePermissionLevel() throws Exception {
        // No config means enableCommands is unset, so the fv root command is not registered at
        // all.
        try (GameProcess game = GameProcess.start(dir)) {
            game.await("Server started");
            game.run("fv fps", "Unknown or incomplete command");
        }
        try (GameProcess game = GameProcess.withConfig(dir, "[general]\nenableCommands = true\n[commands]\ncommandPermissionLevel = 3\n")) {
            game.await("Server started");
            game.run("player Alex 0 64 0 2", "Alex joined the game");
            game.run("player Op 0 64 0 3", "Op joined the game");
            for (String denied : new String[]{"viewdistance 48", "stats", "clear", "toggle"}) {
                // At level 2, Alex is below the configured level 3, so these subcommands look
                // unknown to him.
                game.run("as Alex fv " + denied, "[to Alex] Unknown or incomplete command");
            }
            game.run("as Alex fv fps", "[to Alex] [IxnoVo Server Telemetry]");
            // The max preset run by Alex reports a simulation distance of 10 chunks.
            game.run("as Alex fv boost max", "[to Alex] [IxnoVo Server Boost] Preset 'max' applied (Server SimDist=10 chunks");
            game.run("as Op fv toggle", "[to Op] ");
            // Any "Exception" in the full output fails the test.
            assertFalse(game.output().contains("Exception"), game.output());
        }
    }

    @Test
    void arabicTexts() throws Exception {
        // Setting serverLanguage to ar_sa makes the server-side messages appear in Arabic.
        try (GameProcess game = GameProcess.withConfig(dir, "[general]\nenableCommands = true\nserverLanguage = \"ar_sa\"\n")) {
            game.await("Server started");
            game.run("fv stats", "=== IxnoVo: تشخيص الأداء الفائق والشنكات ===");
            game.run("fv clear", "[IxnoVo] اكتمل المسح: تمت إزالة 0 مجموعة عناصر");
            game.run("fv toggle", "[IxnoVo] تم إيقاف مؤقت المسح التلقائي مؤقتاً.");
            game.run("fv toggle", "[IxnoVo] تم استئناف المسح التلقائي");
        }
    }
}
