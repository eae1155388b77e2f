// Stand-in for Minecraft (the game, not available here): draws the level's entities, block entities and particles; it keeps what the last frame drew.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
    private final Minecraft minecraft;
    private int renderDistance;
    private MultiBufferSource lastFrame = new MultiBufferSource();
    private VertexConsumer lastParticles = new VertexConsumer();

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.renderDistance = minecraft.f_91066_.m_231984_().m_231551_();
    }

    /** Rebuilds all that is drawn of the level, taking up the render distance the options hold now. */
    public void m_109818_() {
        renderDistance = minecraft.f_91066_.m_231984_().m_231551_();
    }

    /** The render distance (in chunks) the level is drawn to: the one of the last rebuild. */
    public int getRenderDistance() {
        return renderDistance;
    }


    /**
     * Draws, within the render distance: every entity but the camera's own that its renderer lets through, every
     * block entity of the loaded chunks its renderer lets through, then the particles.
     */
    public void renderLevel(PoseStack poseStack, float partialTick, Camera camera, Frustum frustum) {
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }
        MultiBufferSource buffers = new MultiBufferSource();
        Vec3 cam = camera.m_90583_();
        double reach = renderDistance * 16.0;
        for (Entity entity : level.m_8583_()) {
            double dx = entity.m_20185_() - cam.f_82479_;
            double dz = entity.m_20189_() - cam.f_82481_;
            if (entity == camera.m_90592_() || dx * dx + dz * dz > reach * reach) {
                continue;
            }
            if (minecraft.m_91290_().shouldRender(entity, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_)) {
                minecraft.m_91290_().render(entity, partialTick, poseStack, buffers);
            }
        }
        int chunkX = (int) Math.floor(cam.f_82479_) >> 4;
        int chunkZ = (int) Math.floor(cam.f_82481_) >> 4;
        for (int x = chunkX - renderDistance; x <= chunkX + renderDistance; x++) {
            for (int z = chunkZ - renderDistance; z <= chunkZ + renderDistance; z++) {
                LevelChunk chunk = level.m_7726_().m_7131_(x, z);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity blockEntity : chunk.m_62954_().values()) {
                    minecraft.m_167982_().render(blockEntity, partialTick, poseStack, buffers, camera, frustum);
                }
            }
        }
        VertexConsumer particles = new VertexConsumer();
        minecraft.f_91061_.render(camera, partialTick, particles);
        lastFrame = buffers;
        lastParticles = particles;
    }

    /** The entities, name tags and block entities the last frame drew. */
    public MultiBufferSource getLastFrame() {
        return lastFrame;
    }

    /** The particle quads the last frame drew. */
    public VertexConsumer getLastParticles() {
        return lastParticles;
    }
}
