// Stand-in for Minecraft (the game, not available here): the shape of a block, one box within its cell or nothing.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    /** No shape at all (air). */
    public static final VoxelShape EMPTY = new VoxelShape(null);
    /** The whole cell. */
    public static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

    private final AABB box;

    private VoxelShape(AABB box) {
        this.box = box;
    }

    /** A box within the cell, in fractions of a block (0 to 1 on each axis). */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(new AABB(x1, y1, z1, x2, y2, z2));
    }

    public boolean isEmpty() {
        return box == null;
    }

    /** The box, null for the empty shape. */
    public AABB bounds() {
        return box;
    }
}
