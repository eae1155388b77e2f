// Stand-in for Minecraft (the game, not available here): a particle drawn as one square facing the camera.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public class SingleQuadParticle extends Particle {
    public SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    /** Draws the quad at the position between the start of the tick (0) and now (1), centred on the particle. */
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        buffer.quad(xo + (x - xo) * partialTicks, yo + (y - yo) * partialTicks + size / 2, zo + (z - zo) * partialTicks, size);
    }
}
