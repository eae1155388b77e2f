// Stand-in for Minecraft (the game, not available here): the shulker box block.
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block {
    public ShulkerBoxBlock() {
        super(true, true);
    }
}
