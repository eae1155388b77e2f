// Stand-in for Minecraft (the game, not available here): the blocks a world is built of here.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block AIR = register("air", new Block(false, false));
    public static final Block STONE = register("stone", new Block(true, false));
    public static final Block CHEST = register("chest", new Block(true, true));
    public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock());
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock());
    public static final Block WHITE_CARPET = register("white_carpet", new CarpetBlock());
    public static final Block SNOW = register("snow", new SnowLayerBlock());
    /** A solid block drawn at full light. */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(true, false, true, true, VoxelShape.BLOCK));

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
    }
}
