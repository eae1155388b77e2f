// Stand-in for Minecraft (the game, not available here): holds the client's particles, a queue per layer, oldest first.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public class ParticleEngine {
    /** The particles by layer. */
    private final Map<ParticleRenderType, Queue<Particle>> f_107289_ = new LinkedHashMap<>();

    /** Adds the particle at the end of its layer's queue. */
    public void add(Particle particle) {
        f_107289_.computeIfAbsent(particle.getRenderType(), t -> new ArrayDeque<>()).add(particle);
    }

    /** One tick: each particle ticks, and the removed ones are dropped. */
    public void tick() {
        for (Queue<Particle> queue : f_107289_.values()) {
            for (Iterator<Particle> it = queue.iterator(); it.hasNext(); ) {
                Particle particle = it.next();
                if (particle.m_107276_()) {
                    particle.tick();
                }
                if (!particle.m_107276_()) {
                    it.remove();
                }
            }
        }
    }

    /** Draws every particle that draws itself as a quad. */
    public void render(Camera camera, float partialTick, VertexConsumer buffer) {
        for (Queue<Particle> queue : f_107289_.values()) {
            for (Particle particle : queue) {
                if (particle instanceof SingleQuadParticle quad) {
                    quad.render(buffer, camera, partialTick);
                }
            }
        }
    }

    /** A new level: the particles of the old one are dropped. */
    public void setLevel(ClientLevel level) {
        f_107289_.clear();
    }

    /** How many particles there are in all layers. */
    public int count() {
        int n = 0;
        for (Queue<Particle> queue : f_107289_.values()) {
            n += queue.size();
        }
        return n;
    }

    /** The particles of the layer, oldest first (empty if none). */
    public Queue<Particle> getParticles(ParticleRenderType type) {
        return f_107289_.getOrDefault(type, new ArrayDeque<>());
    }
}
