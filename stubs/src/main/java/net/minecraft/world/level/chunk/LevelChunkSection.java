// Stand-in for Minecraft (the game, not available here): a 16x16x16 cube of a chunk's blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    /** Indexed y * 256 + z * 16 + x; null while the section holds only air. */
    private BlockState[] states;
    private int nonAir;

    /** Whether the section holds only air. */
    public boolean m_188008_() {
        return nonAir == 0;
    }

    /** The block at the coordinates within the section (0 to 15 each). */
    public BlockState m_62982_(int x, int y, int z) {
        BlockState state = states == null ? null : states[index(x, y, z)];
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /** Places the block at the coordinates within the section (air removes). */
    public void setBlockState(int x, int y, int z, BlockState state) {
        boolean air = state.m_60734_() == Blocks.AIR;
        if (states == null) {
            if (air) {
                return;
            }
            states = new BlockState[4096];
        }
        int i = index(x, y, z);
        if (states[i] != null) {
            nonAir--;
        }
        states[i] = air ? null : state;
        if (!air) {
            nonAir++;
        }
        if (nonAir == 0) {
            states = null;
        }
    }

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }
}
