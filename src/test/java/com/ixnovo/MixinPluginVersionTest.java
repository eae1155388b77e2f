/*
 * With 1.20.2 reported, the same scenes run unwoven. All three biome lookups reach the game with
 * no hits, and the second recipe lookup is not cached. Every one of the eleven crowd neighbours
 * pushes each tick, and the far mob selects goals on every run.
 */
package com.ixnovo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

/** The loader reports another game version: no mixin applies. */
class MixinPluginVersionTest {
    @Test
    void nothingAppliesOutsideMinecraft1201() throws Exception {
        Class<?> game = MixinScenarios.load(Dist.DEDICATED_SERVER, "1.20.2", Map.of());
        assertArrayEquals(new long[]{3, 0}, (long[]) game.getMethod("biomeLookups").invoke(null));
        assertEquals(2, ((List<?>) game.getMethod("recipeLookups").invoke(null)).get(0));
        int[] seen = (int[]) game.getMethod("crowdAndDistance").invoke(null);
        assertEquals(11 * 100, seen[0]);
        assertEquals(seen[4], seen[3]);
    }
}
