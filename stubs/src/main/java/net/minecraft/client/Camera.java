// Stand-in for Minecraft (the game, not available here): where a frame is seen from and where it looks.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Entity entity;
    private Vec3 position = new Vec3(0, 0, 0);
    private Vec3 look = new Vec3(0, 0, 1);

    /** Puts the camera at the entity's eyes, looking where it looks, both taken at the frame's partial tick. */
    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        position = entity.m_20299_(partialTick);
        look = entity.m_20252_(partialTick);
    }

    /** The position. */
    public Vec3 m_90583_() {
        return position;
    }

    /** The entity the camera is on, null before the first setup. */
    public Entity m_90592_() {
        return entity;
    }

    /** The unit vector the camera looks along. */
    public Vec3 getLookVector() {
        return look;
    }
}
