// Stand-in for Minecraft (the game, not available here): draws the entities of a type; it records what it draws.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    /** The shadow's radius and strength. */
    protected float f_114477_ = 0.5F;
    protected float f_114478_ = 1.0F;

    public EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    /** Whether to draw the entity this frame: its box (grown by half a block) meets what the camera sees. */
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return frustum.isVisible(entity.m_20191_().m_82400_(0.5));
    }

    /**
     * Draws the entity, then its name tag: RenderNameTagEvent is posted; DENY draws none, ALLOW draws it, DEFAULT
     * draws it for an entity with a custom name.
     */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        bufferSource.draw("entity " + entity + " light " + packedLight);
        Component name = entity.m_8077_() ? entity.getCustomName() : Component.m_237113_(String.valueOf(entity.m_6095_()));
        RenderNameTagEvent event = new RenderNameTagEvent(entity, name);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() == Event.Result.ALLOW || (event.getResult() == Event.Result.DEFAULT && entity.m_8077_())) {
            bufferSource.draw("name tag " + name.getString() + " of " + entity);
        }
    }

    /** The light at the entity's block: sky light in bits 20 to 23, block light in bits 4 to 7 (full light without a level). */
    public int m_114505_(T entity, float partialTick) {
        Level level = entity.m_9236_();
        if (level == null) {
            return (15 << 20) | (15 << 4);
        }
        BlockPos pos = new BlockPos((int) Math.floor(entity.m_20185_()), (int) Math.floor(entity.m_20188_()), (int) Math.floor(entity.m_20189_()));
        return (level.m_45517_(LightLayer.SKY, pos) << 20) | (level.m_45517_(LightLayer.BLOCK, pos) << 4);
    }

    /** The texture: textures/entity/&lt;type&gt;.png in the type's namespace. */
    public ResourceLocation m_5478_(T entity) {
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        String id = type == null ? "minecraft:unknown" : type.toString();
        return new ResourceLocation(id.replace(":", ":textures/entity/") + ".png");
    }

    /** How far the entity is drawn off its position: not at all. */
    public Vec3 m_7860_(T entity, float partialTicks) {
        return new Vec3(0, 0, 0);
    }

    public float getShadowRadius() {
        return f_114477_;
    }

    public float getShadowStrength() {
        return f_114478_;
    }

    public void setShadow(float radius, float strength) {
        f_114477_ = radius;
        f_114478_ = strength;
    }
}
