/*
 * Drives the client in its own process through GameProcess. Each test writes a config, waits for
 * "Server started", types console lines and commands, and checks the chat output or the options
 * read back as "name:value" lines. COMMANDS switches the commands on. NO_AUTO_UNLOCK switches off
 * the automatic FPS unlock so that the options start from their defaults. The render-distance
 * ceiling depends on this JVM's heap and comes from horizonCeiling.
 */
package com.ixnovo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client through the launcher: a GLFW window on the display named by DISPLAY. */
class ClientTest {
    private static final String COMMANDS = "[general]\nenableCommands = true\n";
    /**
     * With both keys off, the startup unlock does not touch the options. Tests can then compare
     * against a default baseline or the default 120 frame limit.
     */
    private static final String NO_AUTO_UNLOCK = "[hyper_fps_and_horizon]\nenableAutoFpsUnlock = false\nasyncChunkUpdatesBoost = false\n";

    @TempDir
    Path dir;

    private GameProcess client(String config) throws Exception {
        // The config is written before launch, so its keys apply from the first tick; "--dist
        // client" selects the client side.
        GameProcess game = GameProcess.withConfig(dir, config, "--dist", "client");
        game.await("Server started");
        return game;
    }

    /** The options as saved to options.txt, one "name:value" a line. */
    private static String options(GameProcess game) throws Exception {
        // run returns the output only up to the first line containing "prioritizeChunkUpdates:",
        // so any option printed after that line is not in the returned text.
        return game.run("options", "prioritizeChunkUpdates:");
    }

    @Test
    void clientStartsWithTheJavaBackendAndHardwareTier() throws Exception {
        try (GameProcess game = client("")) {
            // await returns the whole matching line, and matches() must match all of it, hence the
            // leading and trailing ".*". The tier must be one of the four names, followed by a
            // comma.
            assertTrue(game.await("ULTRA Polyglot Engine active [Native=Java-BitGrid-DDA, Tier=")
                    .matches(".*Tier=(4GB-120FPS|16GB-240FPS|32GB-500FPS|EXTREME-UNLEASHED),.*"));
        }
    }

    @Test
    void clientCommandsAnswer() throws Exception {
        try (GameProcess game = client(COMMANDS)) {
            game.run("join", "Joined the world");
            game.run("/fvc fps", "[CHAT] [IxnoVo Client] FPS: ");
            game.run("/fvc hardware", "[CHAT] [IxnoVo 5.2.0 Polyglot Diagnostics] Native: Java-BitGrid-DDA");
            game.run("/fvc hud", "[CHAT] [IxnoVo] Live Esports ULTRA HUD: ON");
            game.run("/fvc hud", "[CHAT] [IxnoVo] Live Esports ULTRA HUD: OFF");
            game.run("/fvc boost", "[CHAT] [IxnoVo ULTRA] Auto Hardware-Tier Profile active");
            game.run("/fvc boost max", "[CHAT] [IxnoVo] Activated MAX-ESPORTS Ceiling Mode");
            game.run("/fvc ultra", "[CHAT] [IxnoVo ULTRA-OVERDRIVE] MAXIMUM PC UNLEASH ACTIVATED!");
            game.run("/fvc turbo", "[CHAT] [IxnoVo APEX-TURBO] UNLEASHED PC HARDWARE!");
            // 64 is requested, but the reply names the heap-dependent ceiling: 48 up to a 6200 MB
            // heap, otherwise 64.
            game.run("/fvc viewdistance 64", "[CHAT] [IxnoVo Client] Client Render Horizon set to " + horizonCeiling() + " chunks!");
            // 500 exceeds the argument's upper bound of 256, so the game's argument parser rejects
            // it before the command runs.
            game.run("/fvc viewdistance 500", "[CHAT] Integer must not be more than 256, found 500");
            game.run("/fvc benchmark", "[CHAT] [IxnoVo ULTRA Benchmark] Started 5-second");
            // The benchmark lasts about five seconds, well inside await's 30-second limit for the
            // average line.
            game.await("[CHAT] [IxnoVo ULTRA Benchmark] Avg: ");
        }
    }

    @Test
    void integratedServerCommandsAnswerWithTheClientsText() throws Exception {
        try (GameProcess game = client(COMMANDS)) {
            game.run("join", "Joined the world");
            game.run("/fv fps", "[IxnoVo Telemetry] FPS: ");
            game.run("/fv hardware", "[IxnoVo 5.2.0 Polyglot Diagnostics]");
            game.run("/fv boost 120", "[IxnoVo] Activated 4GB-RAM 120+ FPS Profile");
            game.run("/fv hud", "[IxnoVo] Live Esports FPS & 1% Low HUD: ON");
            game.run("/fv benchmark", "[IxnoVo Server Snapshot] AI-DAB Ticks Saved/s:");
            game.run("/fv viewdistance 48", "Extended Horizon set to 48 chunks");
            game.run("wait 5", "Waited");
            // The render distance is read only after the wait, because options() shows the options
            // as saved.
            assertTrue(options(game).contains("renderDistance:48"));
            // the world opened to LAN without cheats: the host manages it, a guest does not
            game.run("/player Guest 2 64 2 0", "Guest joined the game");
            // /as runs the command as the named player; the guest, without cheats, gets no fv
            // command at all.
            game.run("/as Guest fv stats", "[to Guest] Unknown or incomplete command");
            game.run("/as Player fv stats", "[to Player] === IxnoVo: Ultimate Performance");
        }
    }

    @Test
    void presetsChangeTheOptionsAndResetAndLeavingRestoreThem() throws Exception {
        try (GameProcess game = client(COMMANDS + NO_AUTO_UNLOCK)) {
            game.run("join", "Joined the world");
            // This baseline holds the defaults, because NO_AUTO_UNLOCK kept the startup unlock
            // from changing them.
            String baseline = options(game);
            String[][] presets = {
                {"ultra", "renderClouds:off", "particles:decreased", "entityDistanceScaling:0.75", "simulationDistance:5", "biomeBlendRadius:1"},
                {"turbo", "renderClouds:fast", "entityDistanceScaling:0.8", "simulationDistance:6", "enableVsync:false"},
                {"120", "framerateLimit:160", "simulationDistance:5", "particles:decreased", "entityDistanceScaling:0.65"},
                {"500", "framerateLimit:260", "renderClouds:fast", "entityShadows:false", "prioritizeChunkUpdates:none"},
                {"max", "biomeBlendRadius:0", "renderClouds:off", "particles:minimal", "entityDistanceScaling:0.55"},
            };
            for (String[] preset : presets) {
                // "[CHAT] " matches any chat reply, so only the options, not each preset's
                // message, are checked.
                game.run("/fvc boost " + preset[0], "[CHAT] ");
                String changed = options(game);
                for (int i = 1; i < preset.length; i++) {
                    assertTrue(changed.contains(preset[i]), preset[0] + ": " + preset[i] + "\n" + changed);
                }
                game.run("/fvc boost reset", "Restored your baseline Video Settings");
                // Only the baseline from "renderDistance:" onward has to reappear, so options
                // printed before it are not compared.
                assertTrue(options(game).contains(baseline.substring(baseline.indexOf("renderDistance:"))), preset[0]);
            }
            // An unknown preset name such as "warp" answers with the auto profile and leaves the
            // options at the baseline.
            game.run("/fvc boost warp", "Auto Hardware-Tier Profile active");
            assertTrue(options(game).contains(baseline.substring(baseline.indexOf("renderDistance:"))));
            game.run("/fvc boost max", "MAX-ESPORTS");
            game.run("leave", "Left the world");
            // Leaving the world while "max" is active must restore the baseline just as "boost
            // reset" does.
            assertTrue(options(game).contains(baseline.substring(baseline.indexOf("renderDistance:"))));
        }
    }

    @Test
    void autoFpsUnlockAppliesOnTheFirstTickAndRestoresWhenSwitchedOff() throws Exception {
        try (GameProcess game = client("")) {
            // Two seconds cover the first client tick, when the unlock applies.
            game.run("wait 2", "Waited");
            String unlocked = options(game);
            for (String o : new String[]{"enableVsync:false", "framerateLimit:260", "entityShadows:false", "biomeBlendRadius:1",
                "renderClouds:fast", "simulationDistance:6", "prioritizeChunkUpdates:none"}) {
                assertTrue(unlocked.contains(o), o + "\n" + unlocked);
            }
            Path config = dir.resolve("config/ixnovo-common.toml");
            // Rewriting the file on disk triggers the reload announced on the next line; the
            // 40-second wait then lets the restored values reach the saved options.
            Files.writeString(config, Files.readString(config).replace("enableAutoFpsUnlock = true", "enableAutoFpsUnlock = false"));
            game.await("Config ixnovo-common.toml changed on disk, reloaded");
            game.run("wait 40", "Waited");
            String restored = options(game);
            for (String o : new String[]{"enableVsync:true", "framerateLimit:120", "entityShadows:true", "biomeBlendRadius:2",
                "renderClouds:fancy", "simulationDistance:12", "prioritizeChunkUpdates:nearby"}) {
                assertTrue(restored.contains(o), o + "\n" + restored);
            }
        }
    }

    @Test
    void governorStepsDownWhileFramesAreSlowAndBackWhenTheyRecover() throws Exception {
        // the auto unlock lifts the frame limit, so frames recover well above the target
        try (GameProcess game = client("")) {
            // Slow frames are set before joining. The loop polls every two seconds, at most 100
            // times, until level 2 (particles:minimal) appears. On the way, it notes whether level
            // 1 (scaling 0.72 with decreased particles) was seen.
            game.run("frametime 25", "Frame time");
            game.run("join", "Joined the world");
            boolean levelOne = false;
            String level = "";
            for (int i = 0; i < 100 && !level.contains("particles:minimal"); i++) {
                game.run("wait 2", "Waited");
                level = options(game);
                levelOne |= level.contains("entityDistanceScaling:0.72") && level.contains("particles:decreased");
            }
            assertTrue(levelOne, "level 1 before level 2");
            assertTrue(level.contains("entityDistanceScaling:0.55"), level);
            game.run("frametime 0", "Frame time");
            for (int i = 0; i < 30 && !level.contains("particles:all"); i++) {
                game.run("wait 10", "Waited");
                level = options(game);
            }
            // After fast frames return, the loop polls every ten seconds, at most 30 times, until
            // particles:all shows; entity distance scaling must then be back at 1.0.
            assertTrue(level.contains("entityDistanceScaling:1.0"), level);
        }
    }

    @Test
    void unfocusedWindowCapsTheFrameLimitUntilFocused() throws Exception {
        try (GameProcess game = client(NO_AUTO_UNLOCK)) {
            game.run("unfocus", "Window unfocused");
            game.run("wait 10", "Waited");
            // While unfocused, the limit is capped at 15. On focus it returns to 120, the default
            // kept by NO_AUTO_UNLOCK.
            assertTrue(options(game).contains("framerateLimit:15"));
            game.run("focus", "Window focused");
            game.run("wait 10", "Waited");
            assertTrue(options(game).contains("framerateLimit:120"));
        }
    }

    @Test
    void liveHudIsDrawnWhenSwitchedOn() throws Exception {
        try (GameProcess game = client(COMMANDS)) {
            game.run("join", "Joined the world");
            game.run("wait 10", "Waited");
            // Before the HUD is switched on, no drawn text may contain the HUD line's start.
            assertTrue(!game.run("drawn", "End of drawn text").contains("IxnoVo 5.2 ["));
            game.run("/fvc hud", "HUD: ON");
            game.run("wait 10", "Waited");
            // "(?s)" lets ".*" span the multi-line output. The line drawn at 8,6 must carry the
            // FPS, the 1% low, the frame time in ms, the culled count per second and the RAM
            // percent.
            assertTrue(game.run("drawn", "End of drawn text").matches("(?s).*Drawn at 8,6: IxnoVo 5\\.2 \\[Java-BitGrid-DDA \\| AUTO\\] \\d+ FPS \\(1%Low:\\d+ \\| [0-9.]+ms\\) \\| Culled/s:\\d+ \\| RAM:\\d+%.*"));
        }
    }

    @Test
    void extendedHorizonUnlocksTheRenderDistanceAndGuardsSimulation() throws Exception {
        try (GameProcess game = client(COMMANDS + NO_AUTO_UNLOCK)) {
            game.run("join", "Joined the world");
            String ceiling = horizonCeiling();
            game.run("/fvc viewdistance 128", "Horizon set to " + ceiling + " chunks");
            game.run("wait 25", "Waited");
            String opts = options(game);
            // The request for 128 is capped to the ceiling, and simulation distance is held at 6
            // chunks.
            assertTrue(opts.contains("renderDistance:" + ceiling) && opts.contains("simulationDistance:6"), opts);
            game.run("/distances", "View distance " + ceiling + " chunks, simulation distance 6 chunks");
        }
    }

    /** The render distance ceiling without Sodium: 48 chunks up to a 6200 MB heap, 64 above. */
    private static String horizonCeiling() {
        // maxMemory is in bytes, divided here into MiB. For example, a 4096 MB heap gives 4096 ≤
        // 6200 and so "48", while 8192 gives "64".
        return Runtime.getRuntime().maxMemory() / (1024L * 1024L) <= 6200L ? "48" : "64";
    }
}
