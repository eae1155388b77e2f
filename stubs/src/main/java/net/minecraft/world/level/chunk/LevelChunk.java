// Stand-in for Minecraft (the game, not available here): a loaded chunk, holding its blocks and block entities.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    /** The block entities of the chunk by position. */
    public Map<BlockPos, BlockEntity> m_62954_() {
        return Collections.unmodifiableMap(blockEntities);
    }

    public BlockState getBlockState(BlockPos at) {
        return states.getOrDefault(at, Blocks.AIR.defaultBlockState());
    }

    /** Places the state (air removes); a block that holds a block entity gets a new one. */
    public void setBlockState(BlockPos at, BlockState state) {
        if (state.getBlock() == Blocks.AIR) {
            states.remove(at);
        } else {
            states.put(at, state);
        }
        blockEntities.remove(at);
        if (state.getBlock().hasBlockEntity()) {
            blockEntities.put(at, new BlockEntity(at, state));
        }
    }
}
