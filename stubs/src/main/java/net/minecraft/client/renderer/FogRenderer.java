// Stand-in for Minecraft (the game, not available here): sets up a frame's fog.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

public class FogRenderer {
    /** Which fog: the sky's or the terrain's. */
    public enum FogMode { FOG_SKY, FOG_TERRAIN }

    /** The fog starts at {@code start} blocks from the camera and is thickest at {@code end}. */
    public record Fog(float start, float end) {
    }

    private FogRenderer() {
    }

    /**
     * The fog of a frame: it ends at {@code renderDistance} blocks and starts at 90% of that. ViewportEvent.RenderFog
     * is posted with these distances; when a listener cancels it, the distances it set are used instead.
     */
    public static Fog setupFog(Camera camera, FogMode mode, FogType type, float renderDistance, float partialTick) {
        ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(mode, type, camera, partialTick, renderDistance * 0.9F, renderDistance);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return new Fog(event.getNearPlaneDistance(), event.getFarPlaneDistance());
        }
        return new Fog(renderDistance * 0.9F, renderDistance);
    }
}
