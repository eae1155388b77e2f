/*
 * Drives a client game process through console commands and checks what it draws or ticks. Each
 * test calls world() to start and join a fresh world, places entities and blocks ahead of the
 * player, lets ticks pass, and then searches the text of one frame for each entity's id marker.
 * place() hands back that marker, and ticks() strips it back to a bare id for the ticks query.
 * Every process is closed by the try-with-resources block that opened it.
 */
package com.ixnovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the launcher's client draws, with the player at 0.5 64 0.5 looking along +z. */
class RenderingTest {
    @TempDir
    Path dir;

    /**
     * Starts the client dist with the given config in the temp dir, waits for the server, then
     * joins; the caller owns the returned process and must close it.
     */
    private GameProcess world(String config) throws Exception {
        GameProcess game = GameProcess.withConfig(dir, config, "--dist", "client");
        game.await("Server started");
        game.run("join", "Joined the world");
        return game;
    }

    /** Places the entity and returns its id. */
    private static String place(GameProcess game, String what) throws Exception {
        // The placement reply carries the new entity's number after '#', followed by " at"; the
        // regex captures only the digits.
        Matcher m = Pattern.compile("#(\\d+) at").matcher(game.run("entity " + what, "Placed"));
        assertTrue(m.find(), what);
        // The trailing "[" bounds the id, so the marker "#5[" cannot match inside the line of
        // entity "#51[".
        return "#" + m.group(1) + "[";
    }

    /** A stone wall 4 blocks high across the dx given, 20 blocks ahead. */
    private static void wall(GameProcess game, int fromX, int toX) throws Exception {
        // Both bounds are inclusive: wall(4, 8) lays 5 columns of 4 blocks (y 0 to 3), 20 blocks
        // in total, all at z 20.
        for (int x = fromX; x <= toX; x++) {
            for (int y = 0; y <= 3; y++) {
                game.run("block " + x + " " + y + " 20 stone", "Placed");
            }
        }
    }

    /** {ticks lived, ticks its own tick ran} of an entity placed by {@link #place}. */
    private static int[] ticks(GameProcess game, String placed) throws Exception {
        // Dropping the first and last characters turns a marker such as "#5[" back into the bare
        // id "5" that the ticks command takes.
        Matcher m = Pattern.compile("lived (\\d+) ticks, ticked (\\d+) times")
                .matcher(game.run("ticks " + placed.substring(1, placed.length() - 1), "lived"));
        assertTrue(m.find(), placed);
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    private static String frame(GameProcess game) throws Exception {
        // Letting 25 ticks pass first means the frame reflects everything placed just before it.
        game.run("wait 25", "Waited");
        return game.run("frame", "End of frame");
    }

    @Test
    void mobsBehindTheCameraTooFarOrBehindAWallAreNotDrawn() throws Exception {
        try (GameProcess game = world("")) {
            String near = place(game, "zombie 0 0 10");
            String behind = place(game, "zombie 0 0 -20");
            String far = place(game, "zombie 0 0 110");
            String named = place(game, "zombie 3 0 110 name=Bob");
            // On the line from the camera at x 0.5 to this zombie at z 30, x is about 4.2 when z
            // is 20, which falls inside the wall that wall(game, 4, 8) builds.
            String walled = place(game, "zombie 6 0 30");
            wall(game, 4, 8);
            String drawn = frame(game);
            assertTrue(drawn.contains(near) && drawn.contains(named), drawn);
            // The zombie behind the camera at z -20 and the plain one at z 110 are both culled,
            // while the named one at the same distance of 110 is still drawn.
            assertTrue(!drawn.contains(behind) && !drawn.contains(far) && !drawn.contains(walled), drawn);
        }
    }

    @Test
    void aFarMobBehindAWallSkipsClientTicksOneInViewDoesNot() throws Exception {
        try (GameProcess game = world("")) {
            wall(game, -2, 2);
            String walled = place(game, "zombie 0 0 40");
            String inView = place(game, "zombie 0 0 10");
            game.run("wait 60", "Waited");
            int[] hidden = ticks(game, walled);
            // The walled mob must have skipped more than 20 of its ticks; for example, if it lived
            // 60 ticks, it must have ticked fewer than 40 times.
            assertTrue(hidden[1] < hidden[0] - 20, hidden[1] + " of " + hidden[0]);
            int[] seen = ticks(game, inView);
            // A mob in view runs its own tick every tick it lives.
            assertEquals(seen[0], seen[1]);
        }
    }

    @Test
    void nameTagsDecorationsAndBlockEntitiesAreCulledByDistance() throws Exception {
        try (GameProcess game = world("")) {
            String nearCow = place(game, "cow 0 0 5 name=Bessie");
            String farCow = place(game, "cow 2 0 40 name=Daisy");
            String frame = place(game, "item_frame 0 0 40");
            String mapFrame = place(game, "item_frame 2 0 40 map");
            String item = place(game, "item -2 0 45");
            game.run("block 0 0 12 chest", "Placed");
            game.run("block 0 0 60 chest", "Placed");
            String drawn = frame(game);
            // The cow at 40 is still drawn as an entity, but its name tag is culled, while the tag
            // of the cow at 5 is drawn.
            assertTrue(drawn.contains("Drew name tag Bessie of minecraft:cow" + nearCow) && !drawn.contains("Drew name tag Daisy"), drawn);
            assertTrue(drawn.contains("Drew entity minecraft:cow" + farCow), drawn);
            // At the same distance of 40, only the frame created with the map argument is drawn;
            // the plain frame and the item at 45 are not.
            assertTrue(drawn.contains(mapFrame) && !drawn.contains(frame) && !drawn.contains(item), drawn);
            assertTrue(drawn.contains("Drew block entity minecraft:chest@0,64,12") && !drawn.contains("chest@0,64,60"), drawn);
        }
    }

    @Test
    void fogIsPushedBackFrom32Chunks() throws Exception {
        // Commands are enabled so that /fvc below is accepted.
        try (GameProcess game = world("[general]\nenableCommands = true\n")) {
            assertTrue(frame(game).contains("Fog end 192.0"));
            game.run("/fvc viewdistance 48", "Horizon set to 48 chunks");
            assertTrue(frame(game).contains("Fog end 860.16"));
        }
    }

    @Test
    void particleStormGuardRetiresTheOldestOverTheCap() throws Exception {
        try (GameProcess game = world("")) {
            // The engine first holds all 1500; after 12 ticks, a spawn of zero reports only 550,
            // the Particle Cap value that the settings screen shows by default.
            game.run("particles 1500 0 1 5 1000", "the engine holds 1500");
            game.run("wait 12", "Waited");
            game.run("particles 0 0 1 5", "the engine holds 550");
        }
    }

    @Test
    void farParticlesAreDroppedAndTheWorldIsNotDrawnWhileMinimized() throws Exception {
        try (GameProcess game = world("")) {
            // The two calls differ only in the fourth argument: with 60 none of the 10 particles
            // are kept, and with 8 all 10 are.
            game.run("particles 10 0 1 60 1000", "the engine holds 0");
            game.run("particles 10 0 1 8 1000", "the engine holds 10");
            assertTrue(frame(game).contains("Particle quads 10"));
            assertTrue(game.run("minimize", "Window").contains("Window iconified"), "a window manager must run on DISPLAY");
            game.run("wait 5", "Waited");
            String before = game.run("frame", "End of frame");
            game.run("wait 5", "Waited");
            String after = game.run("frame", "End of frame");
            // While the window is iconified, the level render count must not grow between two
            // frames taken 5 ticks apart.
            assertTrue(levelRenders(before) == levelRenders(after), after);
            game.run("restore", "Window restored");
            assertTrue(levelRenders(game.run("frame", "End of frame")) > levelRenders(after));
        }
    }

    /**
     * Reads the count from the "Level renders N" line of a frame's text and fails the test if no
     * such line exists.
     */
    private static int levelRenders(String frame) {
        Matcher m = Pattern.compile("Level renders (\\d+)").matcher(frame);
        assertTrue(m.find(), frame);
        return Integer.parseInt(m.group(1));
    }
}
