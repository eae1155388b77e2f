/*
 * Expects ComputeSmoothnessScore(200, 100) to be 50 and (8000, 2000) to be 25, the second argument
 * as a percentage of the first.
 */
package com.ixnovo.polyglot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GoCompiledEngineTest {
    @Test
    void smoothnessScoreIsTheShareOfGoodFrames() {
        assertEquals(50, GoCompiledEngine.ComputeSmoothnessScore(200, 100));
        assertEquals(25, GoCompiledEngine.ComputeSmoothnessScore(8000, 2000));
    }
}
