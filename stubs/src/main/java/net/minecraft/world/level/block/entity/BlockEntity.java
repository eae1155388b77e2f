// Stand-in for Minecraft (the game, not available here): the data that sits with a block such as a chest.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;
    private Level level;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public BlockPos m_58899_() {
        return pos;
    }

    public BlockState getBlockState() {
        return state;
    }

    /** The kind of block entity: the one of its block. */
    public BlockEntityType<?> getType() {
        return BlockEntityType.of(state.m_60734_());
    }

    /** Whether the block entity is in a level. */
    public boolean m_58898_() {
        return level != null;
    }

    /** The level it is in, null if none. */
    public Level m_58904_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return getType() + "@" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }
}
