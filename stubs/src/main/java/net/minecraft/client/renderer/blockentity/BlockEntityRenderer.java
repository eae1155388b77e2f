// Stand-in for Minecraft (the game, not available here): draws the block entities of a kind.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity> {
    /** Draws the block entity. */
    void m_6922_(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay);

    /** Whether it is drawn even when the camera cannot see its block. */
    default boolean m_5932_(T blockEntity) {
        return false;
    }

    /** How far from the camera it is drawn, in blocks. */
    default int m_142163_() {
        return 64;
    }

    /** Whether to draw it for a camera at the position: its block's centre lies within {@link #m_142163_()} blocks. */
    default boolean m_142756_(T blockEntity, Vec3 cameraPos) {
        BlockPos pos = blockEntity.m_58899_();
        double d = m_142163_();
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5).m_82557_(cameraPos) < d * d;
    }

    /** The game's renderer for a kind of block entity: it records each one it draws. */
    class Default<T extends BlockEntity> implements BlockEntityRenderer<T> {
        @Override
        public void m_6922_(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
            bufferSource.draw("block entity " + blockEntity + " light " + packedLight);
        }
    }
}
