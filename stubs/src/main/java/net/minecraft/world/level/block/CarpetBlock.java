// Stand-in for Minecraft (the game, not available here): a carpet, a sixteenth of a block high.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.VoxelShape;

public class CarpetBlock extends Block {
    public CarpetBlock() {
        super(true, false, false, false, VoxelShape.box(0, 0, 0, 1, 1.0 / 16, 1));
    }
}
