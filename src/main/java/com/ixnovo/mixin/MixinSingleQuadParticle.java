/*
 * Asks HypernovaRenderCuller, on each SingleQuadParticle#render call, whether to skip drawing this
 * quad. The decision uses a point taken from the particle's bounding box together with the render
 * camera.
 */
package com.ixnovo.mixin;

import com.ixnovo.client.HypernovaRenderCuller;
import com.ixnovo.nativecore.NativeFastBridge;
import com.ixnovo.util.SafeGuard;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SingleQuadParticle.class)
public abstract class MixinSingleQuadParticle {

    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/VertexConsumer;Lnet/minecraft/client/Camera;F)V", at = @At("HEAD"), cancellable = true)
    private void ixnovo$cullHiddenParticleQuad(VertexConsumer buffer, Camera camera, float partialTicks, CallbackInfo ci) {
        // Only runs on the thread NativeFastBridge reports as render owner, and only while
        // mixin.particleRender is not tripped; otherwise the quad draws normally.
        if (SafeGuard.isTripped("mixin.particleRender") || !NativeFastBridge.isRenderOwnerThread()) {
            return;
        }
        try {
            // The double cast through Object reaches Particle's methods from inside the mixin
            // class; a null box skips culling.
            AABB bb = ((Particle) (Object) this).m_107277_();
            if (bb == null) {
                return;
            }
            // Uses the same averaging as the spawn hook in MixinParticleEngine, so both hooks test
            // the same point for a given box.
            double px = (bb.f_82288_ + bb.f_82291_) * 0.5D;
            double py = (bb.f_82289_ + bb.f_82292_) * 0.5D;
            double pz = (bb.f_82290_ + bb.f_82293_) * 0.5D;
            if (HypernovaRenderCuller.shouldSkipParticleRender(px, py, pz, camera)) {
                ci.cancel();
            }
        } catch (Throwable t) {
            SafeGuard.trip("mixin.particleRender", t);
        }
    }
}
