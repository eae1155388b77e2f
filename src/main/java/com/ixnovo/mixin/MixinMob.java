/*
 * Brackets each Mob#serverAiStep with AiAndMemoryOptimizerService.beginServerAiStep, passing this
 * mob, and with endServerAiStep at return. Unlike the other hooks, there is no try/catch or
 * SafeGuard key here, so a throw from the service reaches the AI step.
 */
package com.ixnovo.mixin;

import com.ixnovo.service.AiAndMemoryOptimizerService;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
public abstract class MixinMob {

    @Inject(method = "serverAiStep()V", at = @At("HEAD"))
    private void ixnovo$beginGoalThrottleWindow(CallbackInfo ci) {
        AiAndMemoryOptimizerService.beginServerAiStep((Mob) (Object) this);
    }

    @Inject(method = "serverAiStep()V", at = @At("RETURN"))
    private void ixnovo$endGoalThrottleWindow(CallbackInfo ci) {
        AiAndMemoryOptimizerService.endServerAiStep();
    }
}
