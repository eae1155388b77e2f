// Stand-in for Minecraft (the game, not available here): a loaded chunk, holding its blocks (by section) and block entities.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final int minSection;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    /** An empty chunk of the level, with a section for each 16 blocks of its build height. */
    public LevelChunk(Level level) {
        this.level = level;
        this.minSection = level.m_151560_();
        this.sections = new LevelChunkSection[level.m_151561_() - minSection];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection();
        }
    }

    /** The sections from the bottom of the level up. */
    public LevelChunkSection[] m_7103_() {
        return sections;
    }

    /** The block entities of the chunk by position. */
    public Map<BlockPos, BlockEntity> m_62954_() {
        return Collections.unmodifiableMap(blockEntities);
    }

    public BlockState getBlockState(BlockPos at) {
        int i = (at.getY() >> 4) - minSection;
        if (i < 0 || i >= sections.length) {
            return Blocks.AIR.defaultBlockState();
        }
        return sections[i].m_62982_(at.getX() & 15, at.getY() & 15, at.getZ() & 15);
    }

    /** Places the state (air removes); a block that holds a block entity gets a new one. */
    public void setBlockState(BlockPos at, BlockState state) {
        int i = (at.getY() >> 4) - minSection;
        if (i < 0 || i >= sections.length) {
            return;
        }
        sections[i].setBlockState(at.getX() & 15, at.getY() & 15, at.getZ() & 15, state);
        BlockPos key = new BlockPos(at.getX(), at.getY(), at.getZ());
        blockEntities.remove(key);
        if (state.m_60734_().hasBlockEntity()) {
            BlockEntity blockEntity = new BlockEntity(key, state);
            blockEntity.setLevel(level);
            blockEntities.put(key, blockEntity);
        }
    }
}
