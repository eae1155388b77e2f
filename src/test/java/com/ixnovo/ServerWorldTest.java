/*
 * Runs a server-only game process and checks, through the "entities" listing and console output,
 * what the mod's server systems do to the world: the timed ground-item sweep, item and orb
 * clumping, the per-chunk entity cap, reduced ticking of distant mobs, and the hardware warmup
 * report. Each test sets only the config section it needs, advances time with "tick N", and then
 * counts or parses lines of the listing.
 */
package com.ixnovo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerWorldTest {
    @TempDir
    Path dir;

    /** The "entities" listing, one line per entity. */
    private static String entities(GameProcess game) throws Exception {
        // The reply ends at a line containing " entities"; each entity is listed on its own line.
        return game.run("entities", " entities");
    }

    /**
     * Finds the entity listed at the given x and returns its lived tick count; the y and z are
     * skipped as any non-space text.
     */
    private static int lived(String listing, String atX) {
        Matcher m = Pattern.compile("at " + atX + " \\S+ \\S+ lived (\\d+)").matcher(listing);
        assertTrue(m.find(), listing);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void sweepWarnsSparesProtectedStacksAndSummarises() throws Exception {
        // A 30-second interval with warnings at 5 and 2 seconds before the sweep.
        try (GameProcess game = GameProcess.withConfig(dir, "[ground_item_sweep]\nsweepIntervalSeconds = 30\nwarningTimesSeconds = [5, 2]\n")) {
            game.await("Server started");
            // Nine stacks that must survive: one too young, one named, containers, an elytra, a
            // sword, one with age -32768, and one with the protection tag; the last five use
            // age=2000, which is old enough to be swept otherwise.
            String[] spared = {"item=stone", "item=stone,age=2000,name=Kept", "item=shulker_box,age=2000",
                "item=bundle,age=2000", "item=chest,age=2000,data=Items", "item=elytra,age=2000",
                "item=diamond_sword,age=2000", "item=stone,age=-32768", "item=stone,age=2000,tag=ixnovo.protected"};
            for (int i = 0; i < spared.length; i++) {
                game.run("summon item " + (3 * i + 3) + " 64 0 " + spared[i], "Summoned");
            }
            game.run("summon item 0 64 0 item=stone,count=10,age=2000", "Summoned");
            // At 20 ticks per second, 600 ticks cover the 30-second interval.
            game.run("tick 600", "Ran 600 ticks");
            game.await("[IxnoVo] Clearing unprotected ground items in 5 seconds!");
            game.await("[IxnoVo] Clearing unprotected ground items in 2 seconds!");
            game.await("[IxnoVo] Cleared 1 item stacks (10 items). Spared 9 protected/recent stacks.");
            String left = entities(game);
            // Every spared stack, and only those, must remain.
            assertEquals(spared.length, left.split("minecraft:item ").length - 1, left);
        }
    }

    @Test
    void clumpingMergesStacksAndOrbsButNotThroughWalls() throws Exception {
        try (GameProcess game = GameProcess.withConfig(dir, "[smart_clumping]\nclumpRadius = 3.0\n")) {
            game.await("Server started");
            game.run("player Alex 8 64 8 0", "joined");
            // Two stacks of 40 merge into a full 64 and a remainder of 16.
            game.run("summon item 0 64 0 item=stone,count=40", "Summoned");
            game.run("summon item 1 64 0 item=stone,count=40", "Summoned");
            // The orbs with values 3 and 4 combine into a single orb of value 7.
            game.run("summon experience_orb 0 64 20 value=3", "Summoned");
            game.run("summon experience_orb 1 64 20 value=4", "Summoned");
            game.run("summon item 0 64 40 item=diamond,count=5", "Summoned");
            game.run("setblock 1 64 40 stone", "Changed the block");
            game.run("summon item 2 64 40 item=diamond,count=5", "Summoned");
            game.run("tick 60", "Ran 60 ticks");
            String left = entities(game);
            assertTrue(left.contains("64 minecraft:stone") && left.contains("16 minecraft:stone"), left);
            assertTrue(left.contains("value 7") && !left.contains("value 3"), left);
            // The stone block at x 1 lies between the diamond stacks at x 0 and x 2, so both
            // stacks of 5 remain separate.
            assertEquals(2, left.split("5 minecraft:diamond").length - 1, left);
        }
    }

    @Test
    void chunkLimiterCullsExcessButNeverTheExempt() throws Exception {
        // Six entities that the limiter must never cull: a named zombie, a tagged one, a
        // persistent one, a villager, a tamed wolf, and a wither, plus a player.
        String exempt = "summon zombie 2 64 2 name=Bob\nsummon zombie 2 64 2 tag=ixnovo.exempt\nsummon zombie 2 64 2 persistent\n"
                + "summon villager 2 64 2\nsummon wolf 2 64 2 tamed\nsummon wither 2 64 2\nplayer Alex 8 64 8 0\n";
        try (GameProcess game = GameProcess.withConfig(dir, "[chunk_entity_limiter]\nmaxEntitiesPerChunk = 5\n")) {
            game.await("Server started");
            for (int i = 0; i < 3; i++) {
                game.run("summon zombie " + i + " 64 0", "Summoned");
            }
            // Ticking first makes the three zombies at x 0 to 2 older than the four summoned next.
            game.run("tick 5", "Ran");
            for (int i = 3; i < 7; i++) {
                game.run("summon zombie " + i + " 64 0", "Summoned");
            }
            for (String line : exempt.split("\n")) {
                game.run(line, line.startsWith("player") ? "joined" : "Summoned");
            }
            game.run("tick 40", "Ran");
            String left = entities(game);
            for (int i = 0; i < 3; i++) {
                assertTrue(left.contains("zombie #" + (i + 1) + " at " + i + ".5"), left);
            }
            // Eight zombies remain: the cap of 5, plus the 3 exempt ones.
            assertEquals(5 + 3, left.split("minecraft:zombie").length - 1, left);
            assertTrue(left.contains("villager") && left.contains("wolf") && left.contains("wither") && left.contains("player"), left);
        }
        // Checks only run every 100 ticks, not when an entity joins, and the oldest entities are
        // culled first.
        try (GameProcess game = GameProcess.withConfig(dir, "[chunk_entity_limiter]\nmaxEntitiesPerChunk = 5\ncheckOnEntityJoin = false\n"
                + "cullNewestFirst = false\nchunkCheckIntervalTicks = 100\n")) {
            game.await("Server started");
            game.run("player Alex 8 64 8 0", "joined");
            for (int i = 0; i < 7; i++) {
                game.run("summon cow " + i + " 64 0", "Summoned");
            }
            game.run("tick 5", "Ran");
            // After 5 ticks no check has run yet, so all 7 cows remain.
            assertEquals(7, entities(game).split("minecraft:cow").length - 1);
            game.run("tick 120", "Ran");
            String left = entities(game);
            assertEquals(5, left.split("minecraft:cow").length - 1, left);
            // Alex is #1 and the cows are #2 to #8; culling oldest first removes the 2 surplus
            // cows, #2 and #3.
            assertTrue(!left.contains("cow #2 ") && !left.contains("cow #3 ") && left.contains("cow #8 "), left);
        }
    }

    @Test
    void distantIdleMobsTickLessAndTheSavedTicksShow() throws Exception {
        try (GameProcess game = GameProcess.withConfig(dir, "[general]\nenableCommands = true\n")) {
            game.await("Server started");
            game.run("player Alex 0 64 0 0", "joined");
            game.run("summon zombie 10 64 0", "Summoned");
            game.run("summon zombie 48 64 0", "Summoned");
            game.run("summon zombie 200 64 0", "Summoned");
            game.run("summon zombie 300 64 0 name=Boss", "Summoned");
            game.run("tick 400", "Ran");
            String left = entities(game);
            int near = lived(left, "10.5");
            int mid = lived(left, "48.5");
            int far = lived(left, "200.5");
            // Zombies at 48 and 200 blocks live about half and about a quarter of the ticks of the
            // one at 10.
            assertTrue(Math.abs(mid * 2 - near) < 10 && Math.abs(far * 4 - near) < 12, left);
            // The named zombie at 300 blocks keeps ticking at the rate of the near one.
            assertTrue(Math.abs(lived(left, "300.5") - near) < 10, left);
            // The reported ticks saved per second must be a positive number.
            assertTrue(game.run("fv fps", "AI-DAB Ticks Saved/s: ").matches("(?s).*Saved/s: [1-9]\\d*$"), game.output());
        }
    }

    @Test
    void hardwareWarmupAndPlayerSocketTuning() throws Exception {
        try (GameProcess game = GameProcess.withConfig(dir, "[general]\nenableCommands = true\n")) {
            game.await("Server started");
            game.run("player Alex 0 64 0 0", "joined");
            game.run("tick 120", "Ran");
            // Polls for up to 20 seconds of wall-clock time until the report says READY, then
            // checks the last line received.
            long end = System.currentTimeMillis() + 20_000;
            String line;
            do {
                line = game.run("fv hardware", "[IxnoVo Server Hardware]");
            } while (!line.contains("READY") && System.currentTimeMillis() < end);
            assertTrue(line.contains("ms READY") && line.endsWith("Netty Turbo Sockets: 1"), line);
        }
    }
}
