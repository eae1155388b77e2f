/*
 * Cancels a whole GameRenderer#renderLevel call when
 * HypernovaRenderCuller.shouldSkipMinimizedLevelRender() returns true. Once the
 * mixin.minimizedBypass key reports tripped, the hook returns without asking and the frame renders
 * normally; a throw from the culler is passed to SafeGuard.trip under that key.
 */
package com.ixnovo.mixin;

import com.ixnovo.client.HypernovaRenderCuller;
import com.ixnovo.util.SafeGuard;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class MixinGameRenderer {

    @Inject(method = "renderLevel(FJLcom/mojang/blaze3d/vertex/PoseStack;)V", at = @At("HEAD"), cancellable = true)
    private void ixnovo$bypassMinimizedWorldRender(float partialTick, long finishTimeNano, PoseStack poseStack, CallbackInfo ci) {
        if (SafeGuard.isTripped("mixin.minimizedBypass")) {
            return;
        }
        try {
            if (HypernovaRenderCuller.shouldSkipMinimizedLevelRender()) {
                ci.cancel();
            }
        } catch (Throwable t) {
            SafeGuard.trip("mixin.minimizedBypass", t);
        }
    }
}
