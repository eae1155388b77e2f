/*
 * Wraps RecipeManager#getRecipeFor in a cache kept by RecipeFastCacheService. The HEAD hook
 * computes a signature from the recipe type and container, scopes it to this manager and a time
 * slot, and returns a cached Optional on a hit. Otherwise it leaves the raw signature in a
 * per-thread slot for the RETURN hook, which recomputes the scope and records the original result.
 * Both reload paths, apply and replaceRecipes, clear the whole cache afterwards.
 */
package com.ixnovo.mixin;

import com.ixnovo.service.RecipeFastCacheService;
import com.ixnovo.util.SafeGuard;
import com.google.gson.JsonElement;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.Container;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RecipeManager.class)
public abstract class MixinRecipeManager {

    @Unique
    // 每线程一个槽位：HEAD 注入算出的签名留给 RETURN 注入使用，无需加锁。
    private static final ThreadLocal<long[]> ixnovo$PENDING_SIG = new ThreadLocal<long[]>() {
        @Override
        protected long[] initialValue() {
            // A fresh one-element array per thread, starting at 0, the value that means nothing is
            // pending.
            return new long[1];
        }
    };

    @Inject(
            method = "getRecipeFor(Lnet/minecraft/world/item/crafting/RecipeType;Lnet/minecraft/world/Container;Lnet/minecraft/world/level/Level;)Ljava/util/Optional;",
            at = @At("HEAD"), cancellable = true
    )
    @SuppressWarnings("unchecked")
    private <C extends Container, T extends Recipe<C>>
    void ixnovo$fastLookupHead(RecipeType<T> type, C input, Level level,
                                  CallbackInfoReturnable<Optional<T>> cir) {
        // 给当前线程预留一个槽位，后续 RETURN 注入时回填结果。
        long[] pending = ixnovo$PENDING_SIG.get();
        // Cleared before the enabled check, so a disabled cache or an early return leaves 0 for
        // the RETURN hook, which then records nothing.
        pending[0] = 0L;
        if (!RecipeFastCacheService.isEnabled()) return;
        try {
            long sig = RecipeFastCacheService.computeSignature(type, input);
            pending[0] = sig;
            if (sig == 0L) return;    // 0 表示不参与缓存
            // 用 RecipeManager 实例身份与约 4 秒的时间槽扩展签名，让缓存项自动过期；-1 原样传递。
            long scopedSig = sig == -1L ? -1L
                    : sig ^ ((long) System.identityHashCode(this) << 17) ^
                    ((System.currentTimeMillis() >>> 12) * 0x9E3779B97F4A7C15L);
            // A null from tryLookup is a miss; any non-null Optional, even an empty one, becomes
            // the method's result.
            Optional<T> cached = RecipeFastCacheService.tryLookup(
                    this, type, input, level, scopedSig);
            if (cached != null) {
                pending[0] = 0L;   // 命中后不需要 RETURN 回填
                cir.setReturnValue(cached);
            }
        } catch (Throwable t) {
            // On failure the slot is cleared so the RETURN hook skips recording.
            pending[0] = 0L;
            SafeGuard.trip("common.recipeCache", t);
        }
    }

    @Inject(
            method = "getRecipeFor(Lnet/minecraft/world/item/crafting/RecipeType;Lnet/minecraft/world/Container;Lnet/minecraft/world/level/Level;)Ljava/util/Optional;",
            at = @At("RETURN")
    )
    @SuppressWarnings("unchecked")
    private <C extends Container, T extends Recipe<C>>
    void ixnovo$fastLookupReturn(RecipeType<T> type, C input, Level level,
                                    CallbackInfoReturnable<Optional<T>> cir) {
        long[] pending = ixnovo$PENDING_SIG.get();
        long sig = pending[0];
        // A signature of -1 is passed to tryLookup unscoped but is never recorded; 0 and a
        // disabled cache also skip recording, and the slot is reset to 0 on both paths before
        // leaving.
        if (sig == 0L || sig == -1L
                || !RecipeFastCacheService.isEnabled()) {
            pending[0] = 0L;
            return;
        }
        pending[0] = 0L;
        try {
            // Must match the HEAD formula for a recorded entry to be found later. The time part,
            // currentTimeMillis >>> 12, steps every 4096 ms: 8191 ms gives slot 1 and 8192 ms
            // gives slot 2. An entry recorded here is therefore found only by lookups within the
            // same slot.
            long scopedSig = sig ^ ((long) System.identityHashCode(this) << 17) ^
                    ((System.currentTimeMillis() >>> 12) * 0x9E3779B97F4A7C15L);
            RecipeFastCacheService.recordResult(this, type, input, scopedSig, cir.getReturnValue());
        } catch (Throwable t) {
            SafeGuard.trip("common.recipeCache", t);
        }
    }

    /**
     * 配方数据重载后清空配方缓存。
     */
    @Inject(
            method = "apply(Ljava/util/Map;Lnet/minecraft/server/packs/resources/ResourceManager;Lnet/minecraft/util/profiling/ProfilerFiller;)V",
            at = @At("RETURN")
    )
    private void ixnovo$invalidateOnApply(Map<ResourceLocation, JsonElement> map,
                                             ResourceManager rm,
                                             ProfilerFiller profiler,
                                             CallbackInfo ci) {
        RecipeFastCacheService.invalidateAll();
    }

    @Inject(
            method = "replaceRecipes(Ljava/lang/Iterable;)V",
            at = @At("RETURN")
    )
    private void ixnovo$invalidateOnReplace(Iterable<Recipe<?>> recipes, CallbackInfo ci) {
        // replaceRecipes also swaps the recipe set, so cached results are dropped the same way.
        RecipeFastCacheService.invalidateAll();
    }
}
