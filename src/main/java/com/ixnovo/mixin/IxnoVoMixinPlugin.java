/*
 * Decides at mixin-load time which of this mod's mixins are applied. onLoad runs first and, using
 * reflection on FMLLoader and a class-resource probe, records whether the game version is 1.20.1,
 * whether it is running on the client, and which other mods are loaded. shouldApplyMixin then
 * reads those flags for each mixin class name. Nothing is applied unless the version is 1.20.1.
 * The chunk-section, mob and goal-selector mixins apply on either side. The recipe, biome and
 * living-entity mixins give way to mods that overlap with them. The rest are client-only and also
 * give way to overlapping mods. The static mixinsActive flag lets other code ask whether that
 * version gate opened.
 */
package com.ixnovo.mixin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class IxnoVoMixinPlugin implements IMixinConfigPlugin {
    /**
     * All flags start false and only onLoad writes them; shouldApplyMixin reads them, so onLoad
     * has to run first.
     */
    private boolean forge1201Compatible = false;
    private boolean clientDist = false;
    private boolean vulkanOptifinePresent = false;
    private boolean leafCullerPresent = false;
    private boolean morecullingPresent = false;
    private boolean particleCorePresent = false;
    private boolean recipeCachePresent = false;
    private boolean biomeOptimizerPresent = false;
    private boolean pushLimiterPresent = false;
    private boolean idleFpsPresent = false;
    private boolean signRendererModPresent = false;

    /**
     * Static and volatile so any thread can read it through areMixinsActive; it turns true only
     * after the 1.20.1 check passes, and nothing sets it back.
     */
    private static volatile boolean mixinsActive = false;

    public static boolean areMixinsActive() {
        return mixinsActive;
    }

    /**
     * A non-null result from getModFileById means the mod is present; any throwable from the
     * reflective call counts as absent, so one bad lookup cannot abort onLoad.
     */
    private static boolean hasMod(Object mods, Method getModFileById, String id) {
        try {
            return getModFileById.invoke(mods, id) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public void onLoad(String mixinPackage) {
        try {
            ClassLoader classLoader = IxnoVoMixinPlugin.class.getClassLoader();
            if (classLoader != null) {
                // Probes for the class files before touching FML, so this flag can already be true
                // even if the Forge lookups below fail; the mod-id checks later only add to it.
                vulkanOptifinePresent = classLoader.getResource("optifine/OptiFineTransformationService.class") != null
                        || classLoader.getResource("net/optifine/Config.class") != null;
            }

            // From here on every step is reflective; a failure jumps to the catch, which clears
            // forge1201Compatible and so turns every mixin off.
            Class<?> loader = Class.forName("net.minecraftforge.fml.loading.FMLLoader");
            Object info = loader.getMethod("versionInfo").invoke(null);
            if (info != null) {
                Object mc = info.getClass().getMethod("mcVersion").invoke(info);
                // String.valueOf maps a null version to "null", so only an exact 1.20.1 string
                // passes.
                forge1201Compatible = "1.20.1".equals(String.valueOf(mc));
            }
            Object dist = loader.getMethod("getDist").invoke(null);
            if (dist != null) {
                clientDist = "CLIENT".equalsIgnoreCase(String.valueOf(dist));
            }

            Object loadingMods = loader.getMethod("getLoadingModList").invoke(null);
            if (loadingMods != null) {
                Method getModFileById = loadingMods.getClass().getMethod("getModFileById", String.class);
                vulkanOptifinePresent = vulkanOptifinePresent
                        || hasMod(loadingMods, getModFileById, "vulkanmod")
                        || hasMod(loadingMods, getModFileById, "optifine");
                morecullingPresent = hasMod(loadingMods, getModFileById, "moreculling");
                // moreculling counts as a leaf culler as well, so its presence disables both the
                // leaves mixin and the block mixin.
                leafCullerPresent = morecullingPresent
                        || hasMod(loadingMods, getModFileById, "cullleaves")
                        || hasMod(loadingMods, getModFileById, "culllessleaves");
                particleCorePresent = hasMod(loadingMods, getModFileById, "particle_core")
                        || hasMod(loadingMods, getModFileById, "particlecore")
                        || hasMod(loadingMods, getModFileById, "asyncparticles")
                        || hasMod(loadingMods, getModFileById, "particlerain");
                recipeCachePresent = hasMod(loadingMods, getModFileById, "fastsuite")
                        || hasMod(loadingMods, getModFileById, "fastfurnace")
                        || hasMod(loadingMods, getModFileById, "fastbench");
                biomeOptimizerPresent = hasMod(loadingMods, getModFileById, "lithium")
                        || hasMod(loadingMods, getModFileById, "canary")
                        || hasMod(loadingMods, getModFileById, "radium")
                        || hasMod(loadingMods, getModFileById, "noisium");
                pushLimiterPresent = hasMod(loadingMods, getModFileById, "entity_collision_fps_fix")
                        || hasMod(loadingMods, getModFileById, "entitycollisionfpsfix")
                        || hasMod(loadingMods, getModFileById, "maxentitycramming");
                idleFpsPresent = hasMod(loadingMods, getModFileById, "dynamic_fps")
                        || hasMod(loadingMods, getModFileById, "dynamicfps")
                        || hasMod(loadingMods, getModFileById, "fpsreducer");
                signRendererModPresent = hasMod(loadingMods, getModFileById, "supplementaries")
                        || hasMod(loadingMods, getModFileById, "amendments")
                        || hasMod(loadingMods, getModFileById, "ebe")
                        || hasMod(loadingMods, getModFileById, "enhancedblockentities");
            }
            // Set last, so mixinsActive stays false if any earlier reflective step threw.
            if (forge1201Compatible) {
                mixinsActive = true;
            }
        } catch (Throwable ignored) {
            forge1201Compatible = false;
        }
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // The order of the checks matters: first the version gate, then the mixins allowed on
        // either side, then the client-only gate. As a result, a non-client dist never gets the
        // renderer, particle, block, gui or sign mixins.
        if (!forge1201Compatible || mixinClassName == null) {
            return false;
        }
        if (mixinClassName.endsWith("MixinLevelChunkSection")) {
            return true;
        }
        if (mixinClassName.endsWith("MixinMob") || mixinClassName.endsWith("MixinGoalSelector")) {
            return true;
        }
        // Each of these three mixins is dropped when a mod with the same role was found; for
        // example, lithium being present makes this return false for MixinBiomeManager.
        if (mixinClassName.endsWith("MixinRecipeManager")) {
            return !recipeCachePresent;
        }
        if (mixinClassName.endsWith("MixinBiomeManager")) {
            return !biomeOptimizerPresent;
        }
        if (mixinClassName.endsWith("MixinLivingEntity")) {
            return !pushLimiterPresent;
        }
        if (!clientDist) {
            return false;
        }
        // With vulkanmod or optifine found, these seven client mixins are dropped before the
        // per-feature checks below are reached.
        if (vulkanOptifinePresent && (
                mixinClassName.endsWith("MixinLevelRenderer")
                        || mixinClassName.endsWith("MixinGameRenderer")
                        || mixinClassName.endsWith("MixinSingleQuadParticle")
                        || mixinClassName.endsWith("MixinParticleEngine")
                        || mixinClassName.endsWith("MixinLeavesBlock")
                        || mixinClassName.endsWith("MixinBlock")
                        || mixinClassName.endsWith("MixinGui")
        )) {
            return false;
        }
        if (mixinClassName.endsWith("MixinLeavesBlock") && leafCullerPresent) {
            return false;
        }
        if (mixinClassName.endsWith("MixinBlock") && morecullingPresent) {
            return false;
        }
        if (mixinClassName.endsWith("MixinGameRenderer") && idleFpsPresent) {
            return false;
        }
        if (mixinClassName.endsWith("MixinSignRenderer") && signRendererModPresent) {
            return false;
        }
        if ((mixinClassName.endsWith("MixinParticleEngine") || mixinClassName.endsWith("MixinSingleQuadParticle"))
                && particleCorePresent) {
            return false;
        }
        // Any client mixin not named above, or one that is named but whose blocking mod is absent,
        // is applied.
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
        // no-op
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // no-op
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // no-op
    }
}
