/*
 * Redirects the game's per-entity visibility check during level rendering through the culler. A
 * pre-frustum decision from HypernovaRenderCuller can answer by itself; otherwise the game's own
 * frustum test runs and its result is recorded back to the culler. The SafeGuard key
 * "mixin.entityCull" switches the fast path off after any throwable.
 */
package com.ixnovo.mixin;

import com.ixnovo.client.HypernovaRenderCuller;
import com.ixnovo.util.SafeGuard;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(LevelRenderer.class)
public abstract class MixinLevelRenderer {

    @Redirect(method = "renderLevel", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/EntityRenderDispatcher;shouldRender(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/client/renderer/culling/Frustum;DDD)Z"))
    private boolean ixnovo$preFrustumEntityCull(EntityRenderDispatcher dispatcher, Entity entity, Frustum frustum, double camX, double camY, double camZ) {
        // The pre-frustum answer decides 0 (cull) and 1 (cached visible); -1 leaves the entity to
        // the game's own check, whose answer feeds the visibility tracker.
        if (!SafeGuard.isTripped("mixin.entityCull")) {
            // Throwable is caught so that a failure in the culler trips the guard. This call and
            // later ones then fall through to the game's own check instead of breaking the frame.
            try {
                final int decision = HypernovaRenderCuller.evaluateEntityPreFrustum(entity, camX, camY, camZ);
                if (decision >= 0) {
                    return decision == 1;
                }
            } catch (Throwable t) {
                SafeGuard.trip("mixin.entityCull", t);
            }
        }
        // This point is reached when the guard is tripped, when the culler threw, or when it
        // returned a negative decision. The game's answer is recorded on each of these paths
        // before it is returned.
        final boolean result = dispatcher.shouldRender(entity, frustum, camX, camY, camZ);
        HypernovaRenderCuller.recordEntityPostFrustum(entity, camX, camY, camZ, result);
        return result;
    }
}
