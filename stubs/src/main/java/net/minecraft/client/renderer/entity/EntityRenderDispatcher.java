// Stand-in for Minecraft (the game, not available here): finds each entity's renderer by its type and draws with it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityRenderDispatcher {
    /** The renderer of each entity type (a type without one is not drawn). */
    public Map<EntityType<?>, EntityRenderer<?>> f_114362_ = new HashMap<>();

    /** A part the game builds entity renderers from; the mod only passes it on. */
    private final Object heldItemPart = new Object();

    public Object m_234586_() {
        return heldItemPart;
    }

    /**
     * A renderer for every registered entity type, in a new map: a PlayerRenderer for players, a LivingEntityRenderer
     * for other living entities, a plain EntityRenderer for the rest.
     */
    public void registerDefaults(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
        for (ResourceLocation id : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            Entity sample;
            try {
                sample = type.create(null);
            } catch (RuntimeException e) {
                sample = null;
            }
            if (type == EntityType.PLAYER) {
                renderers.put(type, new PlayerRenderer(context));
            } else if (sample instanceof LivingEntity) {
                renderers.put(type, new LivingEntityRenderer<>(context));
            } else {
                renderers.put(type, new EntityRenderer<>(context));
            }
        }
        f_114362_ = renderers;
    }

    /** The renderer of the entity's type, null if none. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<T> getRenderer(T entity) {
        return (EntityRenderer<T>) f_114362_.get(entity.m_6095_());
    }

    /** Whether to draw the entity this frame, as its renderer decides (false without one). */
    public <T extends Entity> boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        EntityRenderer<T> renderer = getRenderer(entity);
        return renderer != null && renderer.m_5523_(entity, frustum, camX, camY, camZ);
    }

    /** Draws the entity with its renderer, at the light the renderer finds for it. */
    public <T extends Entity> void render(T entity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        EntityRenderer<T> renderer = getRenderer(entity);
        if (renderer != null) {
            renderer.m_7392_(entity, entity.m_146908_(), partialTick, poseStack, bufferSource, renderer.m_114505_(entity, partialTick));
        }
    }
}
