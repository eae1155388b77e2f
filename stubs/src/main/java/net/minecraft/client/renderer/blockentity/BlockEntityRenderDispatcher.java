// Stand-in for Minecraft (the game, not available here): finds each block entity's renderer by its kind and draws with it.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockEntityRenderDispatcher {
    /** The renderer of each kind of block entity (a kind without one is not drawn). */
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> f_112251_ = new HashMap<>();

    /** The game's renderer for the kind of every registered block that holds a block entity, in a new map. */
    public void registerDefaults() {
        Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
        for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys()) {
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            if (block.hasBlockEntity()) {
                renderers.put(BlockEntityType.of(block), new BlockEntityRenderer.Default<>());
            }
        }
        f_112251_ = renderers;
    }

    /** Sets the renderer of a kind (fails once the map in use cannot be changed). */
    public void register(BlockEntityType<?> type, BlockEntityRenderer<?> renderer) {
        f_112251_.put(type, renderer);
    }

    /** The renderer of the block entity's kind, null if none. */
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) f_112251_.get(blockEntity.getType());
    }

    /**
     * Draws the block entity when its renderer lets it: the camera must see its block (unless the renderer draws it
     * off-screen too) and the renderer's own test for the camera position must pass.
     */
    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                                               Camera camera, Frustum frustum) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        if (renderer == null) {
            return;
        }
        BlockPos pos = blockEntity.m_58899_();
        if (!renderer.m_5932_(blockEntity) && !frustum.isVisible(new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1))) {
            return;
        }
        if (!renderer.m_142756_(blockEntity, camera.m_90583_())) {
            return;
        }
        Level level = blockEntity.m_58904_();
        int light = level == null ? (15 << 20) | (15 << 4)
                : (level.m_45517_(LightLayer.SKY, pos) << 20) | (level.m_45517_(LightLayer.BLOCK, pos) << 4);
        renderer.m_6922_(blockEntity, partialTick, poseStack, bufferSource, light, 0);
    }
}
