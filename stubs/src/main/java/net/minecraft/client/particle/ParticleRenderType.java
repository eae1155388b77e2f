// Stand-in for Minecraft (the game, not available here): a layer particles are drawn in; the engine keeps one queue per layer.
package net.minecraft.client.particle;

public final class ParticleRenderType {
    public static final ParticleRenderType OPAQUE = new ParticleRenderType("OPAQUE");
    public static final ParticleRenderType TRANSLUCENT = new ParticleRenderType("TRANSLUCENT");

    private final String name;

    private ParticleRenderType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
