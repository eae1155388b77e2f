/*
 * Opens the mod's screens in a client game process and checks them through console commands that
 * list widgets, press them by label, scroll, and dump drawn text, toasts, and the clipboard.
 * client() starts the process without joining a world. drawn() returns each text line with its
 * draw position, which lineY() parses. Other tests parse widget bounds with rect(). Tests that
 * pass CONFLICTS see the conflict warning paths; the test that passes an empty mod list sees the
 * no-conflict state.
 */
package com.ixnovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's screens in the launcher's client: the console opens screens, lists and presses widgets. */
class ScreensTest {
    /**
     * Mod ids passed to the client so that the compatibility checks find conflicts.
     */
    private static final String CONFLICTS = "optifine,sodium,iris,create,canvas,clumps";

    @TempDir
    Path dir;

    /**
     * Waits only for server start, so tests that need a world must send "join" themselves.
     */
    private GameProcess client(String config, String mods) throws Exception {
        GameProcess game = GameProcess.withConfig(dir, config, "--dist", "client", "--mods", mods);
        game.await("Server started");
        return game;
    }

    /** The y of each line the last frame drew, after one more frame. */
    private static String drawn(GameProcess game) throws Exception {
        // One tick of waiting first makes the listing reflect the current screen state.
        game.run("wait 1", "Waited");
        return game.run("drawn", "End of drawn text");
    }

    @Test
    void conflictToastOnceWhenConflictsAndWarningsAreOn() throws Exception {
        try (GameProcess game = client("", CONFLICTS)) {
            game.run("screen title", "Opened");
            game.run("screen title", "Opened");
            String toasts = game.run("toasts", "End of toasts");
            // Splitting on the prefix yields one piece more than the number of toasts; for
            // example, two toasts give 3 pieces, so this asserts exactly one toast after the title
            // screen was opened twice.
            assertEquals(1, toasts.split("Toast: IxnoVo: ").length - 1, toasts);
            assertTrue(toasts.contains("mod conflict(s) found / See Options -> IxnoVo -> Compatibility."), toasts);
        }
        // A second process in the same temp dir, with warnings switched off, must show no toast at
        // all.
        try (GameProcess game = client("[hyper_fps_and_horizon]\nshowConflictWarnings = false\n", CONFLICTS)) {
            game.run("screen title", "Opened");
            assertFalse(game.run("toasts", "End of toasts").contains("Toast:"));
        }
    }

    /**
     * Parses "at x,y size wxh" into {x, y, width, height}.
     */
    private static int[] rect(String widgetLine) {
        Matcher m = Pattern.compile("at (\\d+),(\\d+) size (\\d+)x(\\d+)").matcher(widgetLine);
        assertTrue(m.find(), widgetLine);
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))};
    }

    @Test
    void optionsScreensGainAMarkedButtonAtAFreeSpotThatOpensTheSettings() throws Exception {
        try (GameProcess game = client("", CONFLICTS)) {
            for (String screen : new String[]{"options", "video"}) {
                game.run("screen " + screen, "Opened");
                List<int[]> others = new ArrayList<>();
                int[] button = null;
                for (String line : game.run("widgets", "End of widgets").split("\n")) {
                    // The "(!)" mark appears when conflicts exist; without conflicts, the plain
                    // "IxnoVo..." label is shown instead.
                    if (line.startsWith("Button \"IxnoVo... (!)\"")) {
                        button = rect(line);
                    } else if (line.startsWith("Button ")) {
                        others.add(rect(line));
                    }
                }
                assertTrue(button != null && !others.isEmpty(), screen);
                for (int[] o : others) {
                    // An overlap test on half-open ranges, so touching edges are allowed: a button
                    // at x 10 with width 20 ends at 30, and a widget starting at x 30 fails 30 <
                    // 30 and does not count as overlapping.
                    assertFalse(button[0] < o[0] + o[2] && o[0] < button[0] + button[2]
                            && button[1] < o[1] + o[3] && o[1] < button[1] + button[3], screen);
                }
            }
            // The press happens on the last screen the loop opened, which is video.
            game.run("press IxnoVo", "Screen: IxnoVo Settings");
        }
    }

    @Test
    void settingsScreenTabsSaveAndPresets() throws Exception {
        try (GameProcess game = client("[general]\nenableCommands = true\n", "")) {
            game.run("join", "Joined the world");
            game.run("screen options", "Opened");
            assertTrue(game.run("widgets", "End of widgets").contains("Button \"IxnoVo...\""));
            game.run("press IxnoVo", "Screen: IxnoVo Settings");
            String rendering = game.run("widgets", "End of widgets");
            // The Rendering tab button is listed as inactive because it is the tab currently
            // shown.
            assertTrue(rendering.contains("Button \"Rendering\" at") && rendering.contains("(inactive)")
                    && rendering.contains("Toggle \"Entity Culling: ON\"") && rendering.contains("Slider \"Particle Cap: 550\""), rendering);
            game.run("press World", "Pressed World");
            String world = game.run("widgets", "End of widgets");
            assertTrue(world.contains("Slider \"Max Entities per Chunk: 35\"") && world.contains("Toggle \"Item Clumping: ON\""), world);
            game.run("set Max Entities per Chunk 60", "Set Max Entities per Chunk: 60");
            game.run("press Item Clumping", "Pressed");
            // Done saves the changes; reopening the screen must show the 60 that was set.
            game.run("press Done", "Screen: Options");
            game.run("press IxnoVo", "Screen: IxnoVo Settings");
            assertTrue(game.run("widgets", "End of widgets").contains("Slider \"Max Entities per Chunk: 60\""));
            game.run("press Rendering", "Pressed");
            game.run("press Live FPS HUD", "Pressed");
            // The HUD text must appear in the next frame's drawn lines.
            assertTrue(drawn(game).contains(": IxnoVo 5.2 [Java-BitGrid-DDA"));
            game.run("press Done", "Screen: Options");
            String config = Files.readString(dir.resolve("config/ixnovo-common.toml"));
            // Saving writes the values to the common config file on disk under these keys.
            assertTrue(config.contains("maxEntitiesPerChunk = 60") && config.contains("enableItemClumping = false")
                    && config.contains("showLiveFpsHud = true"), config);

            game.run("press IxnoVo", "Screen: IxnoVo Settings");
            // Each press of Preset advances one profile, and the sixth press wraps back to the
            // first one.
            for (String profile : new String[]{"120FPS-4GB", "500FPS-32GB", "MAX-ESPORTS", "ULTRA-OVERDRIVE", "AUTO", "120FPS-4GB"}) {
                game.run("press Preset", "Pressed");
                assertTrue(game.run("widgets", "End of widgets").contains("Button \"Preset: " + profile + "\""), profile);
            }
            game.run("press Compatibility", "Screen: IxnoVo Compatibility Report");
            // With an empty mod list, the report finds no conflicts.
            assertTrue(drawn(game).contains("No known conflicts found."));
        }
    }

    @Test
    void compatibilityReportListsCopiesScrollsAndReturns() throws Exception {
        try (GameProcess game = client("", CONFLICTS)) {
            game.run("screen options", "Opened");
            game.run("press IxnoVo", "Screen: IxnoVo Settings");
            game.run("press Compatibility", "Screen: IxnoVo Compatibility Report");
            String report = drawn(game);
            // Six ids are passed, yet the report counts 9 installed mods.
            assertTrue(report.contains("Installed mods: 9 | Rules checked: ") && report.contains(": [CRITICAL] OptiFine + Sodium/Embeddium/Rubidium")
                    && report.contains(": optifine, sodium") && report.contains("Auto-fixed"), report);
            game.run("press Copy Report", "Pressed");
            assertTrue(game.run("widgets", "End of widgets").contains("Button \"Copied!\""));
            String clipboard = game.run("clipboard", "End of clipboard");
            assertTrue(clipboard.contains("IxnoVo Compatibility Report\nInstalled mods: 9 | Rules checked: ")
                    && clipboard.contains("[CRITICAL] OptiFine + Sodium/Embeddium/Rubidium  (optifine, sodium)"), clipboard);

            String second = "[CRITICAL] OptiFine + Iris/Oculus";
            String footer = "Full report: logs/ixnovo-compatibility.txt";
            int top = lineY(report, second);
            game.run("scroll -1", "Scrolled");
            // One scroll step moves each line up by 33 pixels.
            assertEquals(top - 33, lineY(drawn(game), second));
            game.run("scroll -1000", "Scrolled");
            // Scrolling 1000 steps stops at the bottom; one more step must leave the footer where
            // it is.
            int bottom = lineY(drawn(game), footer);
            game.run("scroll -1", "Scrolled");
            assertEquals(bottom, lineY(drawn(game), footer));
            game.run("scroll 1000", "Scrolled");
            // Scrolling 1000 steps back up returns the lines to their first positions.
            assertEquals(top, lineY(drawn(game), second));

            game.run("press Done", "Screen: IxnoVo Settings");
            game.run("press Performance", "Pressed");
            game.run("press Compatibility Auto-Fixes", "Pressed");
            game.run("press Compatibility", "Screen: IxnoVo Compatibility Report");
            // Switching off Compatibility Auto-Fixes removes the "Auto-fixed" entries from the
            // report.
            assertFalse(drawn(game).contains("Auto-fixed"));
        }
    }

    /** The y at which the line is drawn. */
    private static int lineY(String drawn, String line) {
        // The y may be negative for a line scrolled above the top, and the line text is quoted so
        // its brackets and '+' match literally.
        Matcher m = Pattern.compile("Drawn at \\d+,(-?\\d+): " + Pattern.quote(line)).matcher(drawn);
        assertTrue(m.find(), line + " in\n" + drawn);
        return Integer.parseInt(m.group(1));
    }
}
