// Stand-in for Minecraft (the game, not available here): a kind of block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final boolean collides;
    private final boolean holdsBlockEntity;
    private final BlockState defaultState = new BlockState(this);

    /**
     * @param collides         whether the block is solid (stops entities and rays)
     * @param holdsBlockEntity whether a block entity (e.g. a chest's inventory) sits with it
     */
    public Block(boolean collides, boolean holdsBlockEntity) {
        this.collides = collides;
        this.holdsBlockEntity = holdsBlockEntity;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean hasCollision() {
        return collides;
    }

    public boolean hasBlockEntity() {
        return holdsBlockEntity;
    }
}
