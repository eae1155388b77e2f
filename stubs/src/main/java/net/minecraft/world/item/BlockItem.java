// Stand-in for Minecraft (the game, not available here): the item that places a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, int maxStackSize) {
        super(maxStackSize, Rarity.COMMON);
        this.block = block;
    }

    public Block m_40614_() {
        return block;
    }
}
