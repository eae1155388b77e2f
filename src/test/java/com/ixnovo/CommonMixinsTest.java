/*
 * Loads a dedicated 1.20.1 server with no other mods into the Mixin loader once, then checks the
 * biome cache, the recipe cache and the crowd and goal throttles through the scenario methods.
 */
package com.ixnovo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.util.List;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A dedicated server of Minecraft 1.20.1 with no other mod: every common mixin applies. */
class CommonMixinsTest {
    private static Class<?> game;

    @BeforeAll
    static void load() throws Exception {
        game = MixinScenarios.load(Dist.DEDICATED_SERVER, "1.20.1", Map.of());
    }

    @Test
    void repeatedBiomeLookupsAreServedFromTheCache() throws Exception {
        // Three lookups at one spot reach the game once, and the cache serves 2 hits. With the
        // cache off, all three reach the game, giving 4 in total, and the hits stay at 2.
        assertArrayEquals(new long[]{1, 2}, (long[]) game.getMethod("biomeLookups").invoke(null));
        assertArrayEquals(new long[]{4, 2}, (long[]) game.getMethod("biomeLookupsWithTheCacheOff").invoke(null));
    }

    @Test
    void recipeLookupsAreCachedAndClearedOnReplaceAndReload() throws Exception {
        List<?> seen = (List<?>) game.getMethod("recipeLookups").invoke(null);
        // The game's lookups go 1, then 2 after the replace, then 3 after the reload, which finds
        // nothing. The two diamond misses add only one lookup (4), the hits come to 2, and
        // crafting on twelve slots adds the 5th.
        assertEquals(List.of(1, true, 2, false, 3, 4, 2L, 5), seen);
    }

    @Test
    void crowdsPushLessAndFarIdleMobsReselectGoalsLess() throws Exception {
        int[] seen = (int[]) game.getMethod("crowdAndDistance").invoke(null);
        assertEquals(8 * 100, seen[0]);
        assertEquals(100, seen[1]);
        assertEquals(100, seen[2]);
        // In the crowd of twelve, a mob is pushed 8 times a tick, and in the pair once a tick. The
        // far mob selects goals on under a third of its runs, and it runs under 40 times.
        assertTrue(seen[3] > 0 && seen[3] * 3 < seen[4] && seen[4] < 40, java.util.Arrays.toString(seen));
    }
}
