/*
 * While AiAndMemoryOptimizerService reports goal selection as throttled, GoalSelector#tick is
 * cancelled at its head and replaced by a call to m_186081_(false) on the same selector, with no
 * SafeGuard key around it.
 */
package com.ixnovo.mixin;

import com.ixnovo.service.AiAndMemoryOptimizerService;

import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GoalSelector.class)
public abstract class MixinGoalSelector {

    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void ixnovo$deferGoalReselection(CallbackInfo ci) {
        if (AiAndMemoryOptimizerService.isGoalSelectionThrottledNow()) {
            ((GoalSelector) (Object) this).m_186081_(false);
            ci.cancel();
        }
    }
}
