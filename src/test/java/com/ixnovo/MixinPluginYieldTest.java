package com.ixnovo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

/** A client of 1.20.1 with mods that do the biome, recipe and push jobs: those mixins step aside, the goal throttle stays. */
class MixinPluginYieldTest {
    @Test
    void mixinsOfJobsOtherModsDoStepAside() throws Exception {
        Class<?> game = MixinScenarios.load(Dist.CLIENT, "1.20.1",
                Map.of("lithium", "0.11", "fastsuite", "5.0", "maxentitycramming", "1.0"));
        assertArrayEquals(new long[]{3, 0}, (long[]) game.getMethod("biomeLookups").invoke(null));
        assertEquals(2, ((List<?>) game.getMethod("recipeLookups").invoke(null)).get(0));
        int[] seen = (int[]) game.getMethod("crowdAndDistance").invoke(null);
        assertEquals(11 * 100, seen[0]);
        assertTrue(seen[3] * 3 < seen[4], java.util.Arrays.toString(seen));
    }
}
