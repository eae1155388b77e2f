/*
 * Lets HypernovaRenderCuller drop a particle before ParticleEngine#add stores it, deciding from a
 * single point taken from the particle's bounding box.
 */
package com.ixnovo.mixin;

import com.ixnovo.client.HypernovaRenderCuller;
import com.ixnovo.nativecore.NativeFastBridge;
import com.ixnovo.util.SafeGuard;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ParticleEngine.class)
public abstract class MixinParticleEngine {

    @Inject(method = "add(Lnet/minecraft/client/particle/Particle;)V", at = @At("HEAD"), cancellable = true)
    private void ixnovo$cullDistantParticleSpawn(Particle particle, CallbackInfo ci) {
        // Skips the check for a null particle, a tripped mixin.particleSpawn key, or a call from
        // any thread other than the one NativeFastBridge reports as render owner; in each of these
        // cases the particle is added as usual.
        if (particle == null || SafeGuard.isTripped("mixin.particleSpawn") || !NativeFastBridge.isRenderOwnerThread()) {
            return;
        }
        try {
            AABB bb = particle.m_107277_();
            if (bb == null) {
                return;
            }
            // Each coordinate averages two of the box's fields; for example, 2.0 and 5.0 give 3.5.
            double px = (bb.f_82288_ + bb.f_82291_) * 0.5D;
            double py = (bb.f_82289_ + bb.f_82292_) * 0.5D;
            double pz = (bb.f_82290_ + bb.f_82293_) * 0.5D;
            if (HypernovaRenderCuller.shouldSkipParticleSpawn(particle, px, py, pz)) {
                ci.cancel();
            }
        } catch (Throwable t) {
            SafeGuard.trip("mixin.particleSpawn", t);
        }
    }
}
