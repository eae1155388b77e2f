// Stand-in for Minecraft (the game, not available here): what a ray through the blocks met, and at which block.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;

    /** @param pos the block hit, or for a miss the block where the ray ended */
    public BlockHitResult(Type type, BlockPos pos) {
        super(type);
        this.pos = pos;
    }

    public BlockPos m_82425_() {
        return pos;
    }
}
