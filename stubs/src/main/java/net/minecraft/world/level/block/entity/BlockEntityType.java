// Stand-in for Minecraft (the game, not available here): a kind of block entity, one for each block that holds one.
package net.minecraft.world.level.block.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public final class BlockEntityType<T extends BlockEntity> {
    private static final Map<Block, BlockEntityType<BlockEntity>> BY_BLOCK = new LinkedHashMap<>();

    private final Block block;

    private BlockEntityType(Block block) {
        this.block = block;
    }

    /** The kind of block entity of the block (the same object for the same block). */
    public static synchronized BlockEntityType<BlockEntity> of(Block block) {
        return BY_BLOCK.computeIfAbsent(block, BlockEntityType::new);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.BLOCKS.getKey(block));
    }
}
