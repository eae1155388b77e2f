// Stand-in for Minecraft (the game, not available here): a ray to trace through the blocks of a level.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    /** Which blocks stop the ray: those with a collision shape, or those with any shape to see. */
    public enum Block { COLLIDER, VISUAL }

    /** Which fluids stop the ray: none. */
    public enum Fluid { NONE }

    final Vec3 from;
    final Vec3 to;
    final Block block;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }
}
