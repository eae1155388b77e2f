/*
 * Runs client scenes for a 1.20.1 client inside the Mixin class loader and checks their results.
 * Each test calls a static scenario method reflectively on the class that MixinScenarios.load
 * returned. The client is started once for all tests, so the scenarios share one world and one
 * player.
 */
package com.ixnovo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A client of 1.20.1 through the Mixin service: the client mixins and the culler. */
class ClientMixinsTest {
    /**
     * This is held as Class<?> because the scenario class comes from the Mixin loader; naming
     * MixinScenarios directly would run the copy from the test's own class loader.
     */
    private static Class<?> game;

    @BeforeAll
    static void load() throws Exception {
        game = MixinScenarios.load(Dist.CLIENT, "1.20.1", Map.of());
        game.getMethod("startClient").invoke(null);
    }

    @Test
    void farParticlesAreDroppedAtSpawnAndTheirQuadsSkippedOnceFar() throws Exception {
        // The expected values are {held, quads drawn, quads drawn after stepping back}. The
        // particle 60 blocks ahead is dropped at spawn, leaving 2 held and 2 drawn. Only one is
        // drawn once the player steps 10 blocks back.
        assertArrayEquals(new int[]{2, 2, 1}, (int[]) game.getMethod("particles").invoke(null));
    }

    @Test
    void theVoxelGridFollowsTheCameraAndTheRayMarchFindsTheWall() throws Exception {
        assertArrayEquals(new boolean[]{true, false, true, false}, (boolean[]) game.getMethod("voxelGrid").invoke(null));
    }

    @Test
    void cullerCallsNoMixinMakesAnswerOnEachSideOfTheirThresholds() throws Exception {
        assertEquals(java.util.List.of(false, true, false, true, false, true, false, true,
                        (15 << 20) | (7 << 4), Integer.MIN_VALUE, false, true, false, true, false, true, false, true, false, true,
                        false, true),
                game.getMethod("cullerCalls").invoke(null));
    }

    @Test
    void fogIsPushedBackInTheOpenButNotUnderWaterOrBlind() throws Exception {
        // In the open, 48 chunks × 16 = 768 blocks, pushed out by 1.12 to about 860.16. Under
        // water and when blind, the event's own far plane of 192 stays.
        assertArrayEquals(new float[]{48 * 16 * 1.12f, 192f, 192f}, (float[]) game.getMethod("fogAt48Chunks").invoke(null));
    }
}
