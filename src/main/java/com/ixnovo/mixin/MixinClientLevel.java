/*
 * Lets HypernovaRenderCuller cancel individual client entity ticks at the head of
 * tickNonPassenger.
 */
package com.ixnovo.mixin;

import com.ixnovo.client.HypernovaRenderCuller;
import com.ixnovo.util.SafeGuard;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * ClientLevel#tickNonPassenger 是客户端实体 tick 的入口。
 * 由 HypernovaRenderCuller 决定是否跳过本次实体 tick；出现异常时熔断，恢复原版行为。
 */
@Mixin(ClientLevel.class)
public abstract class MixinClientLevel {

    @Inject(method = "tickNonPassenger(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private void ixnovo$throttleDistantClientEntityTick(Entity entity, CallbackInfo ci) {
        // Once the mixin.clientTick key reports tripped, every later entity tick runs unmodified
        // without asking the culler.
        if (SafeGuard.isTripped("mixin.clientTick")) {
            return;
        }
        try {
            if (HypernovaRenderCuller.shouldSkipClientEntityTick(entity)) {
                ci.cancel();
            }
        } catch (Throwable t) {
            // A throw from the culler trips that key, and this tick still runs because ci was not
            // cancelled.
            SafeGuard.trip("mixin.clientTick", t);
        }
    }
}
