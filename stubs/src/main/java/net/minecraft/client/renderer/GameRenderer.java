// Stand-in for Minecraft (the game, not available here): draws a frame: the level through the camera, then the HUD and the open screen.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

public class GameRenderer {
    /** The vertical field of view in degrees. */
    public static final double FOV = 70;

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private int levelRenders;
    private FogRenderer.Fog lastFog;
    private GuiGraphics lastGui = new GuiGraphics();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /**
     * One frame: the level (when there is one), then with a new GuiGraphics each HUD layer (with a level, unless the
     * HUD is hidden: RenderGuiOverlayEvent.Post after each) and the open screen.
     */
    public void render(float partialTick, long nanoTime) {
        if (minecraft.f_91073_ != null) {
            renderLevel(partialTick, nanoTime, new PoseStack());
        }
        GuiGraphics gui = new GuiGraphics();
        if (minecraft.f_91073_ != null && !minecraft.f_91066_.f_92063_) {
            for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(gui, partialTick, overlay.type()));
            }
        }
        Screen screen = minecraft.getScreen();
        if (screen != null) {
            screen.m_88315_(gui, -1, -1, partialTick);
        }
        lastGui = gui;
    }

    /**
     * Draws the level: the camera goes to the camera entity's eyes, the fog is set up (ViewportEvent.RenderFog) to
     * the render distance, and the level renderer draws what the camera sees.
     */
    public void renderLevel(float partialTick, long finishTimeNano, PoseStack poseStack) {
        Entity cameraEntity = minecraft.m_91288_();
        if (cameraEntity == null || minecraft.f_91073_ == null) {
            return;
        }
        mainCamera.setup(cameraEntity, partialTick);
        double aspect = minecraft.m_91268_() != null ? (double) minecraft.m_91268_().getWidth() / minecraft.m_91268_().getHeight() : 16.0 / 9.0;
        Frustum frustum = new Frustum(mainCamera.m_90583_(), mainCamera.getLookVector(), FOV, aspect);
        FogType fogType = cameraEntity.m_20077_() ? FogType.LAVA : cameraEntity.m_20072_() ? FogType.WATER : FogType.NONE;
        lastFog = FogRenderer.setupFog(mainCamera, FogRenderer.FogMode.FOG_TERRAIN, fogType,
                minecraft.f_91060_.getRenderDistance() * 16.0F, partialTick);
        minecraft.f_91060_.renderLevel(poseStack, partialTick, mainCamera, frustum);
        levelRenders++;
    }

    /** How many times the level was drawn. */
    public int getLevelRenders() {
        return levelRenders;
    }

    /** The fog of the last level drawn, null before the first. */
    public FogRenderer.Fog getLastFog() {
        return lastFog;
    }

    /** What the last frame's HUD and screen drew. */
    public GuiGraphics getLastGui() {
        return lastGui;
    }
}
