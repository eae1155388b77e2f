// Stand-in for Minecraft (the game, not available here): a snow layer, 1 to 8 layers of an eighth of a block each.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SnowLayerBlock extends Block {
    /** The number of layers, 1 to 8. */
    public static final IntegerProperty f_56581_ = new IntegerProperty("layers", 1, 8);

    public SnowLayerBlock() {
        super(true, false, false, false, VoxelShape.EMPTY);
        registerDefaultState(new BlockState(this).setValue(f_56581_, 1));
    }

    /** As high as its layers: one layer is an eighth of a block, eight fill the cell. */
    @Override
    public VoxelShape getShape(BlockState state) {
        return VoxelShape.box(0, 0, 0, 1, state.m_61143_(f_56581_) / 8.0, 1);
    }
}
