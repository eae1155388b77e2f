/*
 * Puts a cache in front of BiomeManager#getBiome(BlockPos). The HEAD hook returns a cached holder
 * and so skips the original lookup, while the RETURN hook stores whatever the original computed.
 * Both hooks do nothing while BiomeFastCache.isEnabled() is false, and both hand any throwable to
 * SafeGuard.trip under common.biomeCache, leaving the original result in place.
 */
package com.ixnovo.mixin;

import com.ixnovo.service.BiomeFastCache;
import com.ixnovo.util.SafeGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * BiomeManager#getBiome(BlockPos) 是高频读路径。
 * 这里做轻量缓存，但对任何异常安全失败，不能把生物群系查询打断。
 */
@Mixin(BiomeManager.class)
public abstract class MixinBiomeManager {

    @Inject(method = "getBiome(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/core/Holder;", at = @At("HEAD"), cancellable = true)
    private void ixnovo$readBiomeCache(BlockPos pos, CallbackInfoReturnable<Holder<Biome>> cir) {
        if (!BiomeFastCache.isEnabled()) return;
        try {
            Holder<Biome> hit = BiomeFastCache.tryGet((BiomeManager) (Object) this, pos);
            // A null from tryGet is a miss, and the original body then runs as usual.
            if (hit != null) {
                cir.setReturnValue(hit);
            }
        } catch (Throwable t) {
            SafeGuard.trip("common.biomeCache", t);
        }
    }

    @Inject(method = "getBiome(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/core/Holder;", at = @At("RETURN"))
    private void ixnovo$storeBiomeCache(BlockPos pos, CallbackInfoReturnable<Holder<Biome>> cir) {
        if (!BiomeFastCache.isEnabled()) return;
        try {
            BiomeFastCache.store((BiomeManager) (Object) this, pos, cir.getReturnValue());
        } catch (Throwable t) {
            SafeGuard.trip("common.biomeCache", t);
        }
    }
}
