// Stand-in for Minecraft (the game, not available here): a particle, a small short-lived thing that ages each tick.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.AABB;

public class Particle {
    protected final ClientLevel level;
    protected double x;
    protected double y;
    protected double z;
    /** The position at the start of the current tick. */
    protected double xo;
    protected double yo;
    protected double zo;
    protected int age;
    protected int lifetime = 20;
    protected float size = 0.2F;
    private boolean removed;
    private ParticleRenderType renderType = ParticleRenderType.OPAQUE;

    public Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
    }

    /** One tick: the particle ages one tick and is removed when its lifetime is over. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (++age >= lifetime) {
            m_107274_();
        }
    }

    /** The box of the particle's size standing at its position. */
    public AABB m_107277_() {
        double half = size / 2;
        return new AABB(x - half, y, z - half, x + half, y + size, z + half);
    }

    /** The lifetime in ticks. */
    public int m_107273_() {
        return lifetime;
    }

    public void setLifetime(int ticks) {
        lifetime = ticks;
    }

    /** Whether the particle is not removed. */
    public boolean m_107276_() {
        return !removed;
    }

    /** Removes the particle (the engine drops it on its next tick). */
    public void m_107274_() {
        removed = true;
    }

    public ParticleRenderType getRenderType() {
        return renderType;
    }

    public void setRenderType(ParticleRenderType renderType) {
        this.renderType = renderType;
    }

    public int getAge() {
        return age;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + x + ", " + y + ", " + z + " age " + age + "/" + lifetime + "]";
    }
}
