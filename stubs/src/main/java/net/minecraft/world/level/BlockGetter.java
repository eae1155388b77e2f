// Stand-in for Minecraft (the game, not available here): something blocks can be read from by position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    /** The block at the position. */
    BlockState m_8055_(BlockPos pos);
}
