/*
 * Brackets LivingEntity#pushEntities with begin and end calls to AiAndMemoryOptimizerService, and
 * inside that window lets the service cancel individual doPush calls. The common.pushCap key
 * disables both the begin call and the per-push check once it reports tripped.
 */
package com.ixnovo.mixin;

import com.ixnovo.service.AiAndMemoryOptimizerService;
import com.ixnovo.util.SafeGuard;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class MixinLivingEntity {

    @Inject(method = "pushEntities()V", at = @At("HEAD"))
    private void ixnovo$beginPushWindow(CallbackInfo ci) {
        if (SafeGuard.isTripped("common.pushCap")) {
            return;
        }
        AiAndMemoryOptimizerService.beginPushEntities();
    }

    @Inject(method = "pushEntities()V", at = @At("RETURN"))
    private void ixnovo$endPushWindow(CallbackInfo ci) {
        // Runs even when the begin call was skipped because the key was tripped, so the service
        // can see an end without a matching begin.
        AiAndMemoryOptimizerService.endPushEntities();
    }

    @Inject(method = "doPush(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private void ixnovo$capDenseNeighborPush(Entity other, CallbackInfo ci) {
        if (SafeGuard.isTripped("common.pushCap")) {
            return;
        }
        try {
            if (AiAndMemoryOptimizerService.shouldSkipExtraPush()) {
                ci.cancel();
            }
        } catch (Throwable t) {
            SafeGuard.trip("common.pushCap", t);
        }
    }
}
