// Stand-in for Minecraft (the game, not available here): the blocks a world is built of here.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block AIR = register("air", new Block(false, false));
    public static final Block STONE = register("stone", new Block(true, false));
    public static final Block CHEST = register("chest", new Block(true, true));
    public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock());

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
    }
}
