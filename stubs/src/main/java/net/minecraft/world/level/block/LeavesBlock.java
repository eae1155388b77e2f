// Stand-in for Minecraft (the game, not available here): leaves, solid and filling their cell but seen through.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.VoxelShape;

public class LeavesBlock extends Block {
    public LeavesBlock() {
        super(true, false, false, false, VoxelShape.BLOCK);
    }
}
