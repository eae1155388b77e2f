/*
 * Client-side performance controller that sizes caches from heap size and core count, changes and
 * later restores video options, and culls the drawing of entities, block entities, name tags and
 * particles. Render-tick START snapshots the camera position and look vector and refills a
 * per-frame raycast budget. Render-tick END records frame deltas into a ring buffer. Client-tick
 * END drives option changes, particle trimming, HUD text, the once-per-second renderer wrapping,
 * the per-second counter rollover and the adaptive governor. The culling paths are the Forge event
 * handlers plus wrapper renderers swapped into the dispatchers' renderer maps, and they share the
 * frame snapshot, governorLevel, hardwareTier and two occlusion caches whose values pack an expiry
 * tick with an occluded bit. Options are copied into the saved* fields only while those are null,
 * so the first baseline survives until a restore clears it.
 */
package com.ixnovo.client;

import com.ixnovo.IxnoVo;
import com.ixnovo.nativecore.NativeFastBridge;
import com.ixnovo.polyglot.GoCompiledEngine;
import com.ixnovo.util.HardwareUnleashEngine;
import com.ixnovo.util.PrimitiveLongLongCache;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.PrioritizeChunkUpdates;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.VideoSettingsScreen;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ClientHyperFpsHandler {
    /**
     * Tier codes rise with hardware size, so ordering tests such as hardwareTier >=
     * TIER_32GB_500FPS pick out the two larger tiers.
     */
    public static final int TIER_4GB_120FPS = 1;
    public static final int TIER_16GB_240FPS = 2;
    public static final int TIER_32GB_500FPS = 3;
    public static final int TIER_EXTREME_UNLEASHED = 4;
    /**
     * Kind codes handed to each SmartNonLivingEntityRenderer; getCategoryMaxDistance turns them
     * into a distance limit, and classifyEntityTypeKind falls back to KIND_VEHICLE_OR_DECOR.
     */
    private static final int KIND_EXPERIENCE_ORB = 1;
    private static final int KIND_ITEM_ENTITY = 2;
    private static final int KIND_ITEM_FRAME = 3;
    private static final int KIND_PROJECTILE_OR_FALLING = 4;
    private static final int KIND_VEHICLE_OR_DECOR = 5;

    /**
     * Guards init so hardware bootstrap, tier detection and event-bus registration happen only on
     * the first call.
     */
    private static boolean initialized = false;
    /**
     * Upper bound last written into the render distance option's range. It starts at 32, the
     * lowest ceiling computeSafeHorizonCeiling can return, so the range is only rewritten once a
     * larger ceiling is wanted.
     */
    private static int unlockedMaxChunks = 32;
    /**
     * Defaults that apply until detectHardwareTier runs in init; the presets and a reset overwrite
     * them later.
     */
    private static int hardwareTier = TIER_16GB_240FPS;
    private static int maxCacheEntries = 8192;
    private static long cacheExpiryTicks = 8L;
    /**
     * One-shot latch for the chunk update and simulation distance change in onClientTickImpl, so
     * the user can change those options afterwards without them being forced back.
     */
    private static boolean asyncChunkAppliedOnce = false;
    /**
     * True while the auto FPS unlock's option changes are in force; syncAutoFpsUnlock flips it on
     * each edge of the config value.
     */
    private static boolean autoFpsUnlockApplied = false;
    /**
     * Written once per second on the client tick and read by the culling paths, hence volatile.
     */
    private static volatile boolean shaderPackActive = false;
    private static boolean conflictToastShown = false;
    private static boolean sodiumFamilyLoaded = false;
    private static boolean shaderModLoaded = false;
    private static boolean signWrappingSkippedForMods = false;
    /**
     * Both caches map a key (entity id, or packed block position) to (expiryTick << 1) |
     * occludedBit; -1 is used as the absent value. They start at 8192 and are resized by
     * detectHardwareTier and the presets.
     */
    private static final PrimitiveLongLongCache ENTITY_OCCLUSION_CACHE = new PrimitiveLongLongCache(8192);
    private static final PrimitiveLongLongCache BLOCK_ENTITY_OCCLUSION_CACHE = new PrimitiveLongLongCache(8192);
    /**
     * Identity of the map most recently installed into each dispatcher; when the dispatcher holds
     * a different map object, it has been replaced and must be wrapped again.
     */
    private static java.util.Map<?, ?> lastWrappedBlockEntityMap = null;
    private static java.util.Map<?, ?> lastWrappedEntityMap = null;
    /**
     * Entity types whose renderers may be wrapped; CUSTOM_LIGHT_NON_LIVING_TYPES is a subset whose
     * flag is passed into the wrapper.
     */
    private static final java.util.Set<EntityType<?>> TARGET_NON_LIVING_TYPES = new java.util.HashSet<>();
    private static final java.util.Set<EntityType<?>> CUSTOM_LIGHT_NON_LIVING_TYPES = new java.util.HashSet<>();
    /**
     * Counts client ticks at END phase. It is the clock for cache expiry and for the every-4,
     * every-5 and every-20 tick tasks.
     */
    private static long clientTickCounter = 0L;
    /**
     * Compared by identity each tick and each frame; a change means cached results keyed by entity
     * ids and positions belong to a different level.
     */
    private static net.minecraft.world.level.Level lastObservedClientLevel = null;

    // Lazily resolved reflective fields
    private static boolean entityShadowFieldsResolved = false;
    /**
     * Reflective fields are looked up once, guarded by their *Resolved flags; a null field after
     * lookup means the name was not found and the feature using it does nothing.
     */
    private static java.lang.reflect.Field shadowRadiusField = null;
    private static java.lang.reflect.Field shadowStrengthField = null;
    private static boolean particleMapFieldResolved = false;
    private static java.lang.reflect.Field particleMapField = null;
    private static java.lang.reflect.Field blockEntityRenderersField = null;
    private static boolean blockEntityFieldResolved = false;
    /**
     * Camera eye position and look vector captured at render-tick START; frameCameraValid is false
     * when no camera entity existed then, and readers fall back to the camera entity.
     */
    private static boolean frameCameraValid = false;
    private static double frameCamX = 0.0D, frameCamY = 0.0D, frameCamZ = 0.0D;
    private static double frameLookX = 0.0D, frameLookY = 0.0D, frameLookZ = 1.0D;
    /**
     * Uncached occlusion raycasts still allowed in the current frame, refilled from
     * getFrameRaycastBudget at every render-tick START.
     */
    private static int raycastsRemainingThisFrame = 128;

    /**
     * Exponential moving average of FPS fed once per second to the governor; reset to 120 at
     * login.
     */
    private static double emaFps = 120.0D;
    /**
     * 0 is no throttling, 1 and 2 are progressively stronger; the culling distances, particle cap
     * and options all read it.
     */
    private static int governorLevel = 0;
    /**
     * Label of the chosen preset. Only "AUTO" lets the adaptive governor run and lets the auto FPS
     * unlock be undone.
     */
    private static volatile String activeBoostProfile = "AUTO";
    /**
     * Ticks left before the governor may run after a level change (40) or login (60), so loading
     * stutter does not push it up.
     */
    private static int worldJoinGraceTicks = 0;
    /**
     * Saved option values: null means nothing is captured. captureFullBaselineOptions and
     * applyGovernorLevel fill them only while null, and the restore methods write them back and
     * null them.
     */
    private static Boolean savedVsync = null;
    private static Integer savedUserFpsLimit = null;
    private static PrioritizeChunkUpdates savedPrioritizeChunks = null;
    private static Integer savedSimulationDistance = null;
    private static Integer savedBiomeBlend = null;
    private static CloudStatus savedClouds = null;

    private static Double savedEntityDistanceScaling = null;
    private static ParticleStatus savedParticles = null;
    private static Boolean savedEntityShadows = null;
    /**
     * True while the FPS limit is lowered for an unfocused window; preUnfocusFpsLimit holds the
     * limit to put back.
     */
    private static boolean unfocusedCapActive = false;
    private static Integer preUnfocusFpsLimit = null;
    /**
     * Once set by toggleHud or setHudFromSettings, this overrides the config value for showing the
     * HUD.
     */
    private static Boolean hudOverride = null;
    /**
     * Built every 5 ticks by refreshHudLine so the overlay draws a ready string each frame; empty
     * means nothing is drawn.
     */
    private static String cachedHudLine = "";
    /**
     * Ring buffer of the last 120 frame durations in nanoseconds; recentFrameIdx is the next slot
     * and recentFrameCount saturates at 120.
     */
    private static final long[] RECENT_FRAME_NS = new long[120];
    private static int recentFrameIdx = 0;
    private static int recentFrameCount = 0;
    /**
     * Zero means there is no previous frame, so the next END phase records no delta.
     */
    private static long lastRenderNano = 0L;
    private static long lastAvgFrameTimeTenthsMs = 0L;
    private static int lastOnePercentLowFps = 0;
    private static boolean benchmarkActive = false;
    private static long benchmarkEndNano = 0L;
    /**
     * One FPS sample is stored every 5 client ticks while a benchmark runs; 600 slots is far more
     * than a 5-second run fills.
     */
    private static final int[] BENCHMARK_FPS_SAMPLES = new int[600];
    private static int benchmarkSampleCount = 0;
    private static int benchmarkCulledTotal = 0;
    /**
     * Per-second cull counters incremented by the culling paths and copied into the last* fields
     * by the once-per-second block, which then zeroes them.
     */
    private static int entitiesCulledThisSec = 0;
    private static int decorAndItemsCulledThisSec = 0;
    private static int blockEntitiesCulledThisSec = 0;
    private static int nameTagsCulledThisSec = 0;
    private static int particlesTrimmedThisSec = 0;
    private static int lastEntitiesCulledPerSec = 0;
    private static int lastDecorAndItemsCulledPerSec = 0;
    private static int lastBlockEntitiesCulledPerSec = 0;
    private static int lastNameTagsCulledPerSec = 0;
    private static int lastParticlesTrimmedPerSec = 0;

    /**
     * All state and behaviour is static, so no instance is ever made.
     */
    private ClientHyperFpsHandler() {
    }


    /**
     * Order matters: the tier and entity type sets are filled and the mod flags set before the
     * class is registered on the event bus, so no handler can run against unset state.
     */
    public static void init() {
        if (initialized) return;
        initialized = true;

        HardwareUnleashEngine.bootstrapHardwareUnleash();
        NativeFastBridge.initOnce();
        detectHardwareTier();
        populateTargetNonLivingTypes();

        // Mod presence is read once here; the flags drive horizon ceilings, sign renderer skipping
        // and the shader check.
        net.minecraftforge.fml.ModList ml = net.minecraftforge.fml.ModList.get();
        sodiumFamilyLoaded = ml.isLoaded("sodium") || ml.isLoaded("embeddium") || ml.isLoaded("rubidium");
        shaderModLoaded = ml.isLoaded("iris") || ml.isLoaded("oculus") || isOptiFinePresent();
        signWrappingSkippedForMods = ml.isLoaded("supplementaries") || ml.isLoaded("amendments");

        MinecraftForge.EVENT_BUS.register(ClientHyperFpsHandler.class);

        IxnoVo.LOGGER.info("IxnoVo v5.2.0 ULTRA Polyglot Engine active [Native={}, Tier={}, L1CacheSlots={}, SodiumSynergy={}].",
                NativeFastBridge.getBackendLabel(), getHardwareTierLabel(), ENTITY_OCCLUSION_CACHE.capacity(), sodiumFamilyLoaded);
    }

    /**
     * Clears both sets first so a repeated call cannot duplicate or keep stale entries; every type
     * added to the light set is also in the target set.
     */
    private static void populateTargetNonLivingTypes() {
        TARGET_NON_LIVING_TYPES.clear();
        CUSTOM_LIGHT_NON_LIVING_TYPES.clear();

        TARGET_NON_LIVING_TYPES.add(EntityType.f_20461_);

        TARGET_NON_LIVING_TYPES.add(EntityType.f_20570_);

        TARGET_NON_LIVING_TYPES.add(EntityType.f_20462_);

        TARGET_NON_LIVING_TYPES.add(EntityType.f_147033_);

        TARGET_NON_LIVING_TYPES.add(EntityType.f_20506_);

        TARGET_NON_LIVING_TYPES.add(EntityType.f_20469_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_20470_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_20473_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_20472_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_20475_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_20552_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_217016_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_268643_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_268573_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_268607_);

        TARGET_NON_LIVING_TYPES.add(EntityType.f_20450_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_20515_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_20548_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_20478_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_20451_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_20527_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_20561_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_20477_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_20483_);
        TARGET_NON_LIVING_TYPES.add(EntityType.f_20486_);

        CUSTOM_LIGHT_NON_LIVING_TYPES.add(EntityType.f_147033_);
        CUSTOM_LIGHT_NON_LIVING_TYPES.add(EntityType.f_268643_);
        CUSTOM_LIGHT_NON_LIVING_TYPES.add(EntityType.f_268573_);
        CUSTOM_LIGHT_NON_LIVING_TYPES.add(EntityType.f_268607_);
    }

    /**
     * Tier from max heap in MB and core count. Examples: 4096 MB gives tier 1. 8192 MB with 8
     * cores gives tier 2 (below 9500). 12000 MB with 12 cores fails the inner test and gives tier
     * 3. 16000 MB with 8 cores also gives tier 3. 16000 MB with 16 cores fails the outer test and
     * gives the extreme tier, as does anything at or above 24000 MB.
     */
    private static void detectHardwareTier() {
        long maxHeapMb = Runtime.getRuntime().maxMemory() / (1024L * 1024L);
        int cores = Runtime.getRuntime().availableProcessors();

        if (maxHeapMb <= 4800L) {
            hardwareTier = TIER_4GB_120FPS;
            maxCacheEntries = 2048;
            cacheExpiryTicks = 6L;
        } else if (maxHeapMb < 24000L && (maxHeapMb < 15000L || cores < 16)) {
            if (maxHeapMb < 14000L && (maxHeapMb < 9500L || cores < 12)) {
                hardwareTier = TIER_16GB_240FPS;
                maxCacheEntries = 8192;
                cacheExpiryTicks = 8L;
            } else {
                hardwareTier = TIER_32GB_500FPS;
                maxCacheEntries = 16384;
                cacheExpiryTicks = 12L;
            }
        } else {
            hardwareTier = TIER_EXTREME_UNLEASHED;
            maxCacheEntries = 32768;
            cacheExpiryTicks = 14L;
        }

        // Resizing clears both caches, so every cached occlusion result is dropped and has to be
        // raycast again.
        ENTITY_OCCLUSION_CACHE.ensureCapacityAndClear(maxCacheEntries);
        BLOCK_ENTITY_OCCLUSION_CACHE.ensureCapacityAndClear(maxCacheEntries);
    }

    /**
     * Checked in this order, so tier 1 stays at 64 rays even under ULTRA-OVERDRIVE, the extreme
     * tier or that profile get 192, tier 3 gets 144 and tier 2 gets 96.
     */
    private static int getFrameRaycastBudget() {
        if (hardwareTier == TIER_4GB_120FPS) {
            return 64;
        }
        if (hardwareTier >= TIER_EXTREME_UNLEASHED || "ULTRA-OVERDRIVE".equals(activeBoostProfile)) {
            return 192;
        }
        if (hardwareTier == TIER_32GB_500FPS) {
            return 144;
        }
        return 96;
    }

    /**
     * Text form of hardwareTier used in the log line, HUD, command replies and benchmark result;
     * any value other than 1, 3 or 4 reads as the 16GB label.
     */
    public static String getHardwareTierLabel() {
        if (hardwareTier == TIER_4GB_120FPS) {
            return "4GB-120FPS";
        }
        if (hardwareTier == TIER_EXTREME_UNLEASHED) {
            return "EXTREME-UNLEASHED";
        }
        return hardwareTier == TIER_32GB_500FPS ? "32GB-500FPS" : "16GB-240FPS";
    }

    /**
     * Probes for a class by name without initializing it; any Throwable, not just
     * ClassNotFoundException, counts as absent.
     */
    private static boolean isOptiFinePresent() {
        try {
            Class.forName("net.optifine.Config", false, ClientHyperFpsHandler.class.getClassLoader());
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Runs the action inline when mc.m_18695_() is true and otherwise queues it with mc.execute,
     * so option writes from command callbacks land on the client executor; a null client or action
     * is ignored.
     */
    private static void runOnClientThread(final Minecraft mc, final Runnable action) {
        if (mc == null || action == null) return;
        if (mc.m_18695_()) {
            action.run();
        } else {
            mc.execute(action);
        }
    }

    /**
     * Called from both the render tick and the client tick, whichever sees the new level first. It
     * drops both caches and the voxel grid, empties the frame-time ring so old frames do not skew
     * stats, and starts a 40-tick governor grace period.
     */
    private static void checkDimensionOrLevelChange(Minecraft mc) {
        net.minecraft.world.level.Level currentLevel = mc != null ? mc.f_91073_ : null;
        if (currentLevel != lastObservedClientLevel) {
            lastObservedClientLevel = currentLevel;
            ENTITY_OCCLUSION_CACHE.clear();
            BLOCK_ENTITY_OCCLUSION_CACHE.clear();
            VoxelBitGridScanner.reset();
            recentFrameIdx = 0;
            recentFrameCount = 0;
            lastRenderNano = 0L;
            worldJoinGraceTicks = 40;
        }
    }

    /**
     * Each public handler has this shape: once SafeGuard has tripped for its key, the handler
     * returns at once; otherwise any Throwable from the Impl trips that key, so a failing feature
     * is switched off instead of crashing the event bus.
     */
    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (com.ixnovo.util.SafeGuard.isTripped("client.onRenderTick")) return;
        try {
            onRenderTickImpl(event);
        } catch (Throwable t) {
            com.ixnovo.util.SafeGuard.trip("client.onRenderTick", t);
        }
    }

    /**
     * START and END both arrive here. START sets up per-frame state and returns; END measures the
     * time since the previous END.
     */
    private static void onRenderTickImpl(TickEvent.RenderTickEvent event) {
        if (!com.ixnovo.config.IxnoVoConfig.isLoaded()) return;
        if (event.phase == TickEvent.Phase.START) {
            // Done every frame, so the thread priority is reasserted if something else changed it.
            if (com.ixnovo.config.IxnoVoConfig.ENABLE_HARDWARE_AND_NETTY_TURBO.get()) {
                HardwareUnleashEngine.pinClientRenderThreadPriority();
            }
            raycastsRemainingThisFrame = getFrameRaycastBudget();
            Minecraft mc = Minecraft.m_91087_();
            checkDimensionOrLevelChange(mc);
            net.minecraft.world.entity.Entity cam = mc != null ? mc.m_91288_() : null;
            if (cam != null) {
                // Both vectors are taken at the frame's partial tick, so all culling checks in
                // this frame share one camera position and look direction.
                net.minecraft.world.phys.Vec3 eye = cam.m_20299_(event.renderTickTime);
                net.minecraft.world.phys.Vec3 look = cam.m_20252_(event.renderTickTime);
                frameCamX = eye.f_82479_;
                frameCamY = eye.f_82480_;
                frameCamZ = eye.f_82481_;
                frameLookX = look.f_82479_;
                frameLookY = look.f_82480_;
                frameLookZ = look.f_82481_;
                frameCameraValid = true;
            } else {
                frameCameraValid = false;
            }
            return;
        }
        // Deltas outside 0.1 ms to 2 s are dropped, so a pause of several seconds, or a
        // near-duplicate event, never enters the ring. The timestamp still advances, so the next
        // frame measures from here.
        long now = System.nanoTime();
        if (lastRenderNano != 0L) {
            long delta = now - lastRenderNano;
            if (delta > 100_000L && delta < 2_000_000_000L) {
                RECENT_FRAME_NS[recentFrameIdx] = delta;
                // Wraps at 120: after slot 119 is written the index returns to 0 and the oldest
                // sample is overwritten next.
                recentFrameIdx = (recentFrameIdx + 1) % RECENT_FRAME_NS.length;
                if (recentFrameCount < RECENT_FRAME_NS.length) {
                    recentFrameCount++;
                }
            }
        }
        lastRenderNano = now;
        // Checked per frame rather than per tick so the benchmark ends close to its 5-second
        // deadline.
        if (benchmarkActive && now >= benchmarkEndNano) {
            finishClientBenchmark();
        }
    }

    @SubscribeEvent

    public static void onRenderGuiOverlayPost(net.minecraftforge.client.event.RenderGuiOverlayEvent.Post event) {
        if (com.ixnovo.util.SafeGuard.isTripped("client.onRenderGuiOverlayPost")) return;
        try {
            onRenderGuiOverlayPostImpl(event);
        } catch (Throwable t) {
            com.ixnovo.util.SafeGuard.trip("client.onRenderGuiOverlayPost", t);
        }
    }

    /**
     * Draws the cached HUD line only after the hotbar overlay, so it appears once per frame and
     * not after every overlay; text building happens in refreshHudLine.
     */
    private static void onRenderGuiOverlayPostImpl(net.minecraftforge.client.event.RenderGuiOverlayEvent.Post event) {
        if (!com.ixnovo.config.IxnoVoConfig.isLoaded()) return;
        // The override from toggleHud or the settings screen wins; the config value applies only
        // until one of them has been used.
        boolean show = hudOverride != null ? hudOverride.booleanValue() : com.ixnovo.config.IxnoVoConfig.SHOW_LIVE_FPS_HUD.get();
        if (!show) return;
        if (event.getOverlay() != net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.HOTBAR.type()) return;

        var mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc == null || mc.f_91062_ == null) return;
        if (mc.f_91066_.f_92063_) return;
        if (cachedHudLine.isEmpty()) return;

        var gg = event.getGuiGraphics();
        // Box width is text width plus 8 pixels: the background spans x 4 to 4+width and y 4 to
        // 16, and the text starts 4 pixels inside it at (8, 6).
        int width = mc.f_91062_.m_92895_(cachedHudLine) + 8;
        gg.m_280509_(4, 4, 4 + width, 16, 0x94080D18);
        gg.m_280056_(mc.f_91062_, cachedHudLine, 8, 6, 0x55FFFF, true);
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(net.minecraftforge.client.event.RegisterClientCommandsEvent event) {
        if (com.ixnovo.util.SafeGuard.isTripped("client.onRegisterClientCommands")) return;
        try {
            onRegisterClientCommandsImpl(event);
        } catch (Throwable t) {
            com.ixnovo.util.SafeGuard.trip("client.onRegisterClientCommands", t);
        }
    }

    /**
     * Registers the /fvc client command tree; nothing is registered when the config is not loaded
     * or commands are disabled in it.
     */
    private static void onRegisterClientCommandsImpl(net.minecraftforge.client.event.RegisterClientCommandsEvent event) {
        if (!com.ixnovo.config.IxnoVoConfig.isLoaded()) return;
        if (!com.ixnovo.config.IxnoVoConfig.ENABLE_COMMANDS.get()) return;

        // Each reply is given as a supplier of a chat component with false as the second argument,
        // and each branch returns 1 except viewdistance.
        event.getDispatcher().register(
                net.minecraft.commands.Commands.m_82127_("fvc")
                        .then(net.minecraft.commands.Commands.m_82127_("fps")
                                .executes(ctx -> {
                                    ctx.getSource().m_288197_(
                                            () -> net.minecraft.network.chat.Component.m_237113_("[IxnoVo Client] " + getClientTelemetrySummary())
                                                    .m_130940_(net.minecraft.ChatFormatting.GREEN),
                                            false);
                                    return 1;
                                }))
                        .then(net.minecraft.commands.Commands.m_82127_("hardware")
                                .executes(ctx -> {
                                    ctx.getSource().m_288197_(
                                            () -> net.minecraft.network.chat.Component.m_237113_(getHardwareDiagnosticReport())
                                                    .m_130940_(net.minecraft.ChatFormatting.AQUA),
                                            false);
                                    return 1;
                                }))
                        .then(net.minecraft.commands.Commands.m_82127_("ultra")
                                .executes(ctx -> {
                                    // The preset runs on the command thread; applyBoostPreset
                                    // queues the option changes through runOnClientThread and
                                    // returns the reply text straight away.
                                    String msg = applyBoostPreset("ultra");
                                    ctx.getSource().m_288197_(
                                            () -> net.minecraft.network.chat.Component.m_237113_(msg)
                                                    .m_130944_(net.minecraft.ChatFormatting.LIGHT_PURPLE, net.minecraft.ChatFormatting.BOLD),
                                            false);
                                    return 1;
                                }))
                        .then(net.minecraft.commands.Commands.m_82127_("turbo")
                                .executes(ctx -> {
                                    String msg = applyBoostPreset("turbo");
                                    ctx.getSource().m_288197_(
                                            () -> net.minecraft.network.chat.Component.m_237113_(msg)
                                                    .m_130944_(net.minecraft.ChatFormatting.GOLD, net.minecraft.ChatFormatting.BOLD),
                                            false);
                                    return 1;
                                }))
                        .then(net.minecraft.commands.Commands.m_82127_("hud")
                                .executes(ctx -> {
                                    // The new state is returned so the reply colour matches it:
                                    // green for on, yellow for off.
                                    boolean on = toggleHud();
                                    ctx.getSource().m_288197_(
                                            () -> net.minecraft.network.chat.Component.m_237113_("[IxnoVo] Live Esports ULTRA HUD: " + (on ? "ON" : "OFF"))
                                                    .m_130940_(on ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.YELLOW),
                                            false);
                                    return 1;
                                }))
                        .then(net.minecraft.commands.Commands.m_82127_("benchmark")
                                .executes(ctx -> {
                                    String msg = startClientBenchmark();
                                    ctx.getSource().m_288197_(
                                            () -> net.minecraft.network.chat.Component.m_237113_(msg).m_130940_(net.minecraft.ChatFormatting.AQUA),
                                            false);
                                    return 1;
                                }))
                        .then(net.minecraft.commands.Commands.m_82127_("boost")
                                .executes(ctx -> {
                                    // Bare "boost" uses the "auto" preset, which falls into
                                    // applyBoostPreset's default branch.
                                    String msg = applyBoostPreset("auto");
                                    ctx.getSource().m_288197_(
                                            () -> net.minecraft.network.chat.Component.m_237113_(msg).m_130940_(net.minecraft.ChatFormatting.AQUA),
                                            false);
                                    return 1;
                                })
                                .then(net.minecraft.commands.Commands.m_82129_("preset", com.mojang.brigadier.arguments.StringArgumentType.word())
                                        .executes(ctx -> {
                                            String preset = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "preset");
                                            String msg = applyBoostPreset(preset);
                                            ctx.getSource().m_288197_(
                                                    () -> net.minecraft.network.chat.Component.m_237113_(msg).m_130940_(net.minecraft.ChatFormatting.GOLD),
                                                    false);
                                            return 1;
                                        })))
                        .then(net.minecraft.commands.Commands.m_82127_("viewdistance")
                                .then(net.minecraft.commands.Commands.m_82129_("chunks", com.mojang.brigadier.arguments.IntegerArgumentType.integer(2, 256))
                                        .executes(ctx -> {
                                            int c = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "chunks");
                                            // The reply shows clampHorizonChunks of the same
                                            // request, the value setClientHorizonChunks applies,
                                            // while the command's result stays the raw request c.
                                            setClientHorizonChunks(c);
                                            int applied = clampHorizonChunks(c);
                                            ctx.getSource().m_288197_(
                                                    () -> net.minecraft.network.chat.Component.m_237113_("[IxnoVo Client] Client Render Horizon set to " + applied + " chunks!").m_130940_(net.minecraft.ChatFormatting.AQUA),
                                                    false);
                                            return c;
                                        })))
        );
    }

    @SubscribeEvent
    public static void onScreenInitPost(ScreenEvent.Init.Post event) {
        if (com.ixnovo.util.SafeGuard.isTripped("client.onScreenInitPost")) return;
        try {
            onScreenInitPostImpl(event);
        } catch (Throwable t) {
            com.ixnovo.util.SafeGuard.trip("client.onScreenInitPost", t);
        }
    }

    /**
     * Runs after any screen finishes init. It widens the render distance range first, then adds a
     * settings button to options and video screens and shows the conflict toast once on the title
     * screen.
     */
    private static void onScreenInitPostImpl(ScreenEvent.Init.Post event) {
        if (!com.ixnovo.config.IxnoVoConfig.isLoaded()) return;
        if (com.ixnovo.config.IxnoVoConfig.ENABLE_EXTENDED_HORIZON.get()) {
            ensureRenderDistanceUnlocked(com.ixnovo.config.IxnoVoConfig.MAX_RENDER_DISTANCE_CHUNKS.get());
        }
        Screen screen = event.getScreen();
        Minecraft mc = Minecraft.m_91087_();
        if (screen == null || mc == null) return;

        boolean isVanillaOpts = screen instanceof OptionsScreen || screen instanceof VideoSettingsScreen;

        // The class-name check runs only when the screen is not one of the two vanilla types.
        boolean isSodiumVideoOpts = !isVanillaOpts && isSodiumOrEmbeddiumVideoScreen(screen);

        if (isVanillaOpts || isSodiumVideoOpts) {
            // Conflicts of at least MEDIUM severity add a gold " (!)" to the button label; the
            // toast below uses the same count.
            int warnings = com.ixnovo.compat.CompatibilityManager.countAtLeast(
                    com.ixnovo.compat.ConflictRule.Severity.MEDIUM);
            Component label = warnings > 0
                    ? Component.m_237115_("ixnovo.gui.open").m_7220_(
                    Component.m_237113_(" (!)").m_130940_(net.minecraft.ChatFormatting.GOLD))
                    : Component.m_237115_("ixnovo.gui.open");

            // Index 0 is x and index 1 is y of a 100 by 20 button; on a screen with video option
            // layout the bottom-left spot is tried first.
            int[] pos = findNonOverlappingButtonPos(screen, event.getListenersList(), isSodiumVideoOpts);

            event.addListener(Button.m_253074_(label, b ->
                            mc.m_91152_(new com.ixnovo.client.gui.IxnoVoSettingsScreen(screen)))
                    .m_252987_(pos[0], pos[1], 100, 20).m_253136_());
        }

        // The flag is set before the try, so a failing toast is not retried on later title
        // screens.
        if (screen instanceof TitleScreen && !conflictToastShown) {
            conflictToastShown = true;
            try {
                int serious = com.ixnovo.compat.CompatibilityManager.countAtLeast(
                        com.ixnovo.compat.ConflictRule.Severity.MEDIUM);
                if (serious > 0 && com.ixnovo.config.IxnoVoConfig.SHOW_CONFLICT_WARNINGS.get()) {
                    net.minecraft.client.gui.components.toasts.SystemToast.m_94869_(mc.m_91300_(),
                            net.minecraft.client.gui.components.toasts.SystemToast.SystemToastIds.PERIODIC_NOTIFICATION,
                            Component.m_237110_("ixnovo.toast.conflicts.title", serious),
                            Component.m_237115_("ixnovo.toast.conflicts.desc"));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Detects Sodium / Embeddium / Rubidium video settings screens by class name,
     * without a compile-time dependency on any of them. IxnoVo' own screens are
     * rejected.
     */
    private static boolean isSodiumOrEmbeddiumVideoScreen(Screen screen) {
        // ROOT locale lower-casing makes the substring checks below independent of the user's
        // locale.
        String cn = screen.getClass().getName().toLowerCase(java.util.Locale.ROOT);
        if (cn.startsWith("com.ixnovo.")) return false;
        boolean family = cn.contains("sodium") || cn.contains("embeddium") || cn.contains("rubidium");
        if (!family) return false;
        return cn.contains("optionsgui") || cn.contains("videosettings") || cn.contains("videooptions");
    }

    /**
     * Picks a button position that doesn't collide with any of the screen's visible
     * widgets. A short list of candidate spots is tried in order and the first one
     * with no overlap wins; if every candidate is taken, the first candidate is used.
     */
    private static int[] findNonOverlappingButtonPos(
            Screen screen,
            java.util.List<net.minecraft.client.gui.components.events.GuiEventListener> listeners,
            boolean preferBottomLeft) {
        // Example with f_96543_ = 320 and f_96544_ = 240: the bottom-left list is (6,214),
        // (214,6), (5,5), (214,214), and the other list is (5,5), (215,5), (5,215). The Math.max
        // calls keep every spot at least 5 pixels from the edge on tiny screens.
        int w = 100;
        int h = 20;
        int[][] candidates = preferBottomLeft
                ? new int[][]{{6, Math.max(5, screen.f_96544_ - 26)}, {Math.max(5, screen.f_96543_ - 106), 6}, {5, 5}, {Math.max(5, screen.f_96543_ - 106), Math.max(5, screen.f_96544_ - 26)}}
                : new int[][]{{5, 5}, {Math.max(5, screen.f_96543_ - 105), 5}, {5, Math.max(5, screen.f_96544_ - 25)}};
        for (int i = 0; i < candidates.length; i++) {
            int cx = candidates[i][0];
            int cy = candidates[i][1];
            if (!overlapsAnyWidget(listeners, cx, cy, w, h)) {
                // Returns the candidate row itself; callers only read it.
                return candidates[i];
            }
        }
        return candidates[0];
    }

    private static boolean overlapsAnyWidget(
            java.util.List<net.minecraft.client.gui.components.events.GuiEventListener> listeners,
            int x, int y, int w, int h) {
        // A null list means nothing can collide. Only visible AbstractWidgets (f_93624_ set) are
        // tested, and other listeners are skipped.
        if (listeners == null) return false;
        for (int i = 0; i < listeners.size(); i++) {
            Object l = listeners.get(i);
            if (!(l instanceof net.minecraft.client.gui.components.AbstractWidget)) continue;
            net.minecraft.client.gui.components.AbstractWidget aw = (net.minecraft.client.gui.components.AbstractWidget) l;
            if (!aw.f_93624_) continue;
            // Strict comparisons, so edges that merely touch are not an overlap: a button at x 5
            // to 105 and a widget starting at x 105 do not collide.
            if (x < aw.m_252754_() + aw.m_5711_()
                    && x + w > aw.m_252754_()
                    && y < aw.m_252907_() + aw.m_93694_()
                    && y + h > aw.m_252907_()) {
                return true;
            }
        }
        return false;
    }


    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (com.ixnovo.util.SafeGuard.isTripped("client.onClientTick")) return;
        try {
            onClientTickImpl(event);
        } catch (Throwable t) {
            com.ixnovo.util.SafeGuard.trip("client.onClientTick", t);
        }
    }

    /**
     * Runs only at END and only with config and options present. The level check comes first so
     * the caches are reset before any periodic task reads them.
     */
    private static void onClientTickImpl(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!com.ixnovo.config.IxnoVoConfig.isLoaded()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91066_ == null) return;

        checkDimensionOrLevelChange(mc);
        clientTickCounter++;

        if (worldJoinGraceTicks > 0) {
            worldJoinGraceTicks--;
        }

        mc.f_90980_ = true;

        // Pushed into the native bridge every tick, so flipping the config switches backends
        // within one tick.
        boolean useNative = com.ixnovo.config.IxnoVoConfig.ENABLE_NATIVE_RUST_ENGINE.get();
        NativeFastBridge.setRuntimeEnabled(useNative);

        // Runs before the one-shot chunk block below, so the auto unlock's baseline capture sees
        // the user's options before either changes them.
        syncAutoFpsUnlock(mc);

        // One-shot: chunk update priority is saved only when nothing is saved yet, then set to
        // NONE. Simulation distance is lowered to 5 only on tier 1 with auto tuning, and only when
        // it is above 5.
        if (!asyncChunkAppliedOnce && com.ixnovo.config.IxnoVoConfig.ASYNC_CHUNK_UPDATES_BOOST.get()) {
            asyncChunkAppliedOnce = true;
            if (savedPrioritizeChunks == null) {
                savedPrioritizeChunks = mc.f_91066_.m_232080_().m_231551_();
            }
            safeSetOption(mc.f_91066_.m_232080_(), PrioritizeChunkUpdates.NONE);
            if (hardwareTier == TIER_4GB_120FPS && com.ixnovo.config.IxnoVoConfig.AUTO_HARDWARE_TIER_TUNING.get()) {
                if (mc.f_91066_.m_232001_().m_231551_() > 5) {
                    if (savedSimulationDistance == null) {
                        savedSimulationDistance = mc.f_91066_.m_232001_().m_231551_();
                    }
                    safeSetOption(mc.f_91066_.m_232001_(), 5);
                }
            }
        }

        // The voxel grid is refreshed only with the native engine on, a level loaded, m_91104_
        // false and wall occlusion not skipped, and receives the tick counter.
        if (useNative && mc.f_91073_ != null && !mc.m_91104_() && !skipWallOcclusion()) {
            VoxelBitGridScanner.updateIfNeeded(mc.f_91073_, mc.m_91288_(), clientTickCounter);
        }

        // Every 4th tick the particle cap is enforced; it is skipped without a level or when
        // m_91104_ is true.
        if (clientTickCounter % 4L == 0L && mc.f_91073_ != null && !mc.m_91104_()) {
            enforceParticleStormGuard(mc);
        }

        if (clientTickCounter % 5L == 0L) {
            updateUnfocusedWindowFpsSaver(mc);
            refreshHudLine(mc);
            // Samples are clamped to at least 1 so finishClientBenchmark never sees 0 in its sum
            // or minimum.
            if (benchmarkActive && benchmarkSampleCount < BENCHMARK_FPS_SAMPLES.length) {
                BENCHMARK_FPS_SAMPLES[benchmarkSampleCount++] = Math.max(1, mc.m_260875_());
            }
        }

        // Once per second: shader detection, horizon guard, renderer wrapping, network tuning and telemetry.
        if (clientTickCounter % 20L == 1L) {
            // Remainder 1 instead of 0 makes the first run happen on tick 1, and since 20k+1 is
            // odd and leaves remainder 1 by 5, this block never shares a tick with the every-4 or
            // every-5 tasks.
            shaderPackActive = shaderModLoaded && isActiveShaderPackInUse();

            // Repeated every second because other code can change the render distance option's
            // range or value again.
            if (com.ixnovo.config.IxnoVoConfig.ENABLE_EXTENDED_HORIZON.get()) {
                ensureRenderDistanceUnlocked(com.ixnovo.config.IxnoVoConfig.MAX_RENDER_DISTANCE_CHUNKS.get());
                syncExtendedHorizonSimulationGuard(mc);
            }

            // Re-wrap renderers whenever the dispatcher's renderer maps have been replaced
            if (com.ixnovo.config.IxnoVoConfig.ENABLE_BLOCK_ENTITY_CULLING.get()) {
                ensureBlockEntityRenderersWrapped(mc);
            }
            if (com.ixnovo.config.IxnoVoConfig.ENABLE_DECORATION_AND_ITEM_CULLING.get()) {
                ensureNonLivingEntityRenderersWrapped(mc);
            }

            if (com.ixnovo.config.IxnoVoConfig.ENABLE_HARDWARE_AND_NETTY_TURBO.get()) {
                tuneActiveClientNetworkChannel(mc);
                // Only force swap interval zero while VSync is off and the unfocused cap is inactive
                if (!mc.f_91066_.m_231817_().m_231551_() && !unfocusedCapActive) {
                    HardwareUnleashEngine.enforceRawGlfwSwapIntervalZero();
                }
            }

            // Rollover: the finished second's counts become the values shown by the HUD and
            // telemetry, the benchmark total gets their sum, and the live counters start again at
            // zero.
            lastEntitiesCulledPerSec = entitiesCulledThisSec;
            lastDecorAndItemsCulledPerSec = decorAndItemsCulledThisSec;
            lastBlockEntitiesCulledPerSec = blockEntitiesCulledThisSec;
            lastNameTagsCulledPerSec = nameTagsCulledThisSec;
            lastParticlesTrimmedPerSec = particlesTrimmedThisSec;
            if (benchmarkActive) {
                benchmarkCulledTotal += entitiesCulledThisSec + decorAndItemsCulledThisSec
                        + blockEntitiesCulledThisSec + nameTagsCulledThisSec + particlesTrimmedThisSec;
            }
            entitiesCulledThisSec = 0;
            decorAndItemsCulledThisSec = 0;
            blockEntitiesCulledThisSec = 0;
            nameTagsCulledThisSec = 0;
            particlesTrimmedThisSec = 0;
            // Recomputed once per second from the ring buffer, so the HUD's 1% low and frame time
            // refresh at that rate.
            computeFrameTimeAndOnePercentLowFps();
            // The governor runs only in AUTO with a level loaded, m_91104_ false, a focused window
            // and the join grace over, so presets that fix governorLevel are never overridden.
            if (mc.f_91073_ != null && !mc.m_91104_()
                    && !unfocusedCapActive && worldJoinGraceTicks <= 0
                    && "AUTO".equals(activeBoostProfile)) {
                updateAdaptiveFpsGovernor(mc);
            }
        }
    }

    /**
     * Trims each particle layer back towards a cap, read through the particle engine's map field
     * by reflection since the map is not reached otherwise here.
     */
    private static void enforceParticleStormGuard(Minecraft mc) {
        if (com.ixnovo.compat.CompatibilityManager.isYielded("particles")) return;
        if (!com.ixnovo.config.IxnoVoConfig.ENABLE_PARTICLE_STORM_GUARD.get()) return;
        net.minecraft.client.particle.ParticleEngine engine = mc.f_91061_;
        if (engine == null) return;

        // The lookup runs once; if neither name exists the field stays null and the guard does
        // nothing from then on.
        if (!particleMapFieldResolved) {
            particleMapFieldResolved = true;
            particleMapField = findField(net.minecraft.client.particle.ParticleEngine.class, "f_107289_", "particles");
        }
        if (particleMapField == null) return;

        try {
            Object rawMap = particleMapField.get(engine);
            if (!(rawMap instanceof java.util.Map<?, ?>)) return;

            // Cap chain: both heavy presets cap at 220, then tier 1 or governor 2 at 250, then
            // governor 1 at 380, always the smaller of that and the config value. Example: config
            // 1000 in AUTO with governor 1 gives 380.
            int capPerLayer = com.ixnovo.config.IxnoVoConfig.MAX_PARTICLES_PER_LAYER.get();
            if ("ULTRA-OVERDRIVE".equals(activeBoostProfile) || "MAX-ESPORTS".equals(activeBoostProfile)) {
                capPerLayer = Math.min(capPerLayer, 220);
            } else if (hardwareTier == TIER_4GB_120FPS || governorLevel == 2) {
                capPerLayer = Math.min(capPerLayer, 250);
            } else if (governorLevel == 1) {
                capPerLayer = Math.min(capPerLayer, 380);
            }

            java.util.Map<?, ?> layerMap = (java.util.Map<?, ?>) rawMap;
            for (Object val : layerMap.values()) {
                if (!(val instanceof java.util.Queue<?>)) continue;
                java.util.Queue<net.minecraft.client.particle.Particle> queue =
                        (java.util.Queue<net.minecraft.client.particle.Particle>) val;

                // Example: a queue of 900 with cap 380 has excess 520, so at most 512 particles
                // are handled this pass and the rest wait for a later pass 4 ticks on.
                int excess = queue.size() - capPerLayer;
                if (excess <= 0) continue;

                int toRetire = Math.min(excess, 512);
                java.util.Iterator<net.minecraft.client.particle.Particle> it = queue.iterator();
                while (toRetire > 0 && it.hasNext()) {
                    net.minecraft.client.particle.Particle p = it.next();
                    // Only particles for which m_107276_ is true are passed to m_107274_ and
                    // counted; others are skipped without using up the retire quota.
                    if (p != null && p.m_107276_()) {
                        p.m_107274_();
                        particlesTrimmedThisSec++;
                        toRetire--;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Walks from the packet listener to its connection's channel and hands it to the hardware
     * engine; no listener or channel means nothing is tuned, and any failure is swallowed.
     */
    private static void tuneActiveClientNetworkChannel(Minecraft mc) {
        try {
            net.minecraft.client.multiplayer.ClientPacketListener listener = mc.m_91403_();
            if (listener != null) {
                net.minecraft.network.Connection conn = listener.m_104910_();
                if (conn != null && conn.channel() != null) {
                    HardwareUnleashEngine.tuneNettyChannel(conn.channel());
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Edge-triggered on autoFpsUnlockApplied: turning the config on applies the changes once,
     * turning it off restores once. While the config stays off but a preset is active, the flag
     * stays set and the restore waits until the profile is back to AUTO.
     */
    private static void syncAutoFpsUnlock(Minecraft mc) {
        if (mc == null || mc.f_91066_ == null) return;
        boolean wantUnlock = com.ixnovo.config.IxnoVoConfig.ENABLE_AUTO_FPS_UNLOCK.get();
        if (wantUnlock && !autoFpsUnlockApplied) {
            autoFpsUnlockApplied = true;
            Options opts = mc.f_91066_;

            // The baseline is captured before any option changes, so restoreAllSavedOptions can
            // put back the user's own values.
            captureFullBaselineOptions(opts);

            safeSetOption(opts.m_231817_(), Boolean.FALSE);
            // The FPS limit is raised to 260 only when it is 120 or lower and the unfocused cap is
            // not holding it down, so a higher user limit and an active idle cap are both left in
            // place.
            if (!unfocusedCapActive && opts.m_232035_().m_231551_() <= 120) {
                safeSetOption(opts.m_232035_(), 260);
            }

            safeSetOption(opts.m_231818_(), Boolean.FALSE);
            if (opts.m_232121_().m_231551_() > 1) {
                safeSetOption(opts.m_232121_(), 1);
            }
            if (opts.m_232050_().m_231551_() == CloudStatus.FANCY) {
                safeSetOption(opts.m_232050_(), CloudStatus.FAST);
            }
            if (com.ixnovo.config.IxnoVoConfig.ASYNC_CHUNK_UPDATES_BOOST.get()) {
                safeSetOption(opts.m_232080_(), PrioritizeChunkUpdates.NONE);
            }
            // Simulation distance ceiling: 5 on tier 1, otherwise 6; lower values are kept.
            int maxSim = hardwareTier == TIER_4GB_120FPS ? 5 : 6;
            if (opts.m_232001_().m_231551_() > maxSim) {
                safeSetOption(opts.m_232001_(), maxSim);
            }
            // Force a raw zero GLFW swap interval
            HardwareUnleashEngine.enforceRawGlfwSwapIntervalZero();
        } else if (!wantUnlock && autoFpsUnlockApplied) {
            if ("AUTO".equals(activeBoostProfile)) {
                autoFpsUnlockApplied = false;
                restoreAllSavedOptions(mc);
                HardwareUnleashEngine.syncGlfwVsync(mc.f_91066_.m_231817_().m_231551_());
            }
        }
    }

    /**
     * Fills lastAvgFrameTimeTenthsMs and lastOnePercentLowFps from the ring buffer; with fewer
     * than 10 frames the previous values are kept.
     */
    private static void computeFrameTimeAndOnePercentLowFps() {
        if (recentFrameCount < 10) return;
        // A non-zero packed result from the native bridge carries the average in tenths of a
        // millisecond in the high 32 bits and the 1% low FPS in the low 31 bits; zero falls
        // through to the Java path.
        long packedNative = NativeFastBridge.computeFrameStatsPacked(RECENT_FRAME_NS, recentFrameCount);
        if (packedNative != 0L) {
            lastAvgFrameTimeTenthsMs = Math.max(1L, packedNative >>> 32);
            lastOnePercentLowFps = (int) Math.max(1L, packedNative & 0x7FFFFFFFL);
            return;
        }
        // The first recentFrameCount slots are always the valid ones, since the index and count
        // start at zero together, so a copy of that prefix is enough to sum and sort.
        long[] copy = new long[recentFrameCount];
        java.lang.System.arraycopy(RECENT_FRAME_NS, 0, copy, 0, recentFrameCount);
        long totalNs = 0L;
        for (int i = 0; i < recentFrameCount; i++) totalNs += copy[i];
        long avgNs = totalNs / recentFrameCount;
        // Dividing nanoseconds by 100,000 gives tenths of a millisecond: an average of 8,333,333
        // ns becomes 83, shown as 8.3ms.
        lastAvgFrameTimeTenthsMs = Math.max(1L, avgNs / 100_000L);
        java.util.Arrays.sort(copy);
        // The slice size is a twentieth of the count, but at least 1. With 120 samples this gives
        // startIdx 114 and reads copy[114]. With 10 samples it gives startIdx 9 and reads copy[9].
        // A 25,000,000 ns value gives 40 FPS.
        int startIdx = Math.max(0, recentFrameCount - Math.max(1, recentFrameCount / 20));
        long worstNs = copy[startIdx];
        if (worstNs > 0L) {
            lastOnePercentLowFps = (int) Math.max(1L, 1_000_000_000L / worstNs);
        }
    }

    /**
     * Formats tenths of a millisecond as whole.tenth plus "ms"; before any stats exist it
     * estimates from the FPS, so 144 FPS gives 10000/144 = 69 and "6.9ms". With no stats and no
     * positive FPS it gives "0.0ms".
     */
    private static String formatFrameTimeMs(int fallbackFps) {
        long tenths = lastAvgFrameTimeTenthsMs;
        if (tenths <= 0L && fallbackFps > 0) {
            tenths = Math.max(1L, 10_000L / fallbackFps);
        }
        return (tenths / 10L) + "." + (tenths % 10L) + "ms";
    }

    /**
     * Builds the HUD text every 5 ticks; nothing is built while the HUD is hidden, so the old
     * string stays until it is shown again.
     */
    private static void refreshHudLine(Minecraft mc) {
        boolean show = hudOverride != null ? hudOverride.booleanValue() : com.ixnovo.config.IxnoVoConfig.SHOW_LIVE_FPS_HUD.get();
        if (!show) return;
        int fps = mc.m_260875_();
        // Without a computed 1% low the current FPS is shown in its place.
        int low = lastOnePercentLowFps > 0 ? lastOnePercentLowFps : fps;
        int culled = lastEntitiesCulledPerSec + lastDecorAndItemsCulledPerSec + lastBlockEntitiesCulledPerSec
                + lastNameTagsCulledPerSec + lastParticlesTrimmedPerSec;
        // Heap RAM usage percentage
        Runtime rt = Runtime.getRuntime();
        // Heap use as a percent of max heap: 3000 MB used of 8192 MB gives 36%. maxMb is at least
        // 1, so the division cannot be by zero.
        long maxMb = Math.max(1L, rt.maxMemory() / (1024L * 1024L));
        long usedMb = (rt.totalMemory() - rt.freeMemory()) / (1024L * 1024L);
        long ramPct = (usedMb * 100L) / maxMb;
        ENTITY_OCCLUSION_CACHE.getHitRatePercent();
        cachedHudLine = "IxnoVo 5.2 [" + NativeFastBridge.getBackendLabel() + " | " + activeBoostProfile + "] "
                + fps + " FPS (1%Low:" + low + " | " + formatFrameTimeMs(fps) + ") | Culled/s:"
                + culled + " | RAM:" + ramPct + "%";
    }

    /**
     * Flips whatever state is currently in effect and stores it as the override; turning on
     * refreshes the line on the client thread so the next frame has text to draw.
     */
    public static boolean toggleHud() {
        boolean current = hudOverride != null ? hudOverride.booleanValue() : com.ixnovo.config.IxnoVoConfig.SHOW_LIVE_FPS_HUD.get();
        boolean next = !current;
        hudOverride = next;
        Minecraft mc = Minecraft.m_91087_();
        if (next && mc != null) {
            runOnClientThread(mc, () -> refreshHudLine(mc));
        }
        return next;
    }

    /**
     * Applies a named preset. The profile label changes at once on the calling thread, while
     * option, cache and governor changes run through runOnClientThread. Every preset captures the
     * baseline before changing options, so a later reset returns to the values seen before the
     * first preset.
     */
    public static String applyBoostPreset(String presetRaw) {
        Minecraft mc = Minecraft.m_91087_();
        // The message is returned for any missing client or options object.
        if (mc == null || mc.f_91066_ == null) return "Client unavailable on dedicated server.";

        // Null means "auto"; otherwise surrounding spaces are trimmed and case is ignored, so "
        // ULTRA " selects the ultra preset.
        String preset = presetRaw == null ? "auto" : presetRaw.trim().toLowerCase(java.util.Locale.ROOT);

        // Reset puts back all saved options, re-runs tier detection (which resizes and clears both
        // caches to the tier's size), matches GLFW vsync to the restored option, then calls
        // m_92169_ on the options, ignoring failures.
        if ("reset".equals(preset)) {
            activeBoostProfile = "AUTO";
            runOnClientThread(mc, () -> {
                restoreAllSavedOptions(mc);
                detectHardwareTier();
                HardwareUnleashEngine.syncGlfwVsync(mc.f_91066_.m_231817_().m_231551_());
                try {
                    mc.f_91066_.m_92169_();
                } catch (Throwable ignored) {
                }
            });
            return "[IxnoVo ULTRA] Restored your baseline Video Settings & VSync cleanly (Auto Hardware-Tier mode active).";
        }

        if ("ultra".equals(preset) || "overdrive".equals(preset)) {
            activeBoostProfile = "ULTRA-OVERDRIVE";
            // Computed before the lambda so the reply can report both caches' slots: 2 × 32768 =
            // 65536, or 4096 on tier 1.
            final int ultraSlots = hardwareTier == TIER_4GB_120FPS ? 2048 : 32768;
            runOnClientThread(mc, () -> {
                Options opts = mc.f_91066_;
                captureFullBaselineOptions(opts);
                // Presets set governorLevel directly; since the governor only runs under AUTO,
                // this level stays fixed until a reset or the default branch.
                governorLevel = 1;
                maxCacheEntries = ultraSlots;
                cacheExpiryTicks = hardwareTier == TIER_4GB_120FPS ? 8L : 16L;
                ENTITY_OCCLUSION_CACHE.ensureCapacityAndClear(ultraSlots);
                BLOCK_ENTITY_OCCLUSION_CACHE.ensureCapacityAndClear(ultraSlots);
                HardwareUnleashEngine.pinClientRenderThreadPriority();
                tuneActiveClientNetworkChannel(mc);
                // Release the FPS limit and force a raw zero GLFW swap interval.
                safeSetOption(opts.m_231817_(), Boolean.FALSE);
                safeSetOption(opts.m_232035_(), 260);
                safeSetOption(opts.m_232080_(), PrioritizeChunkUpdates.NONE);
                safeSetOption(opts.m_232001_(), 5);
                safeSetOption(opts.m_232121_(), 1);
                safeSetOption(opts.m_232050_(), CloudStatus.OFF);
                safeSetOption(opts.m_231818_(), Boolean.FALSE);
                safeSetOption(opts.m_231929_(), ParticleStatus.DECREASED);
                safeSetOption(opts.m_232018_(), hardwareTier == TIER_4GB_120FPS ? 0.60D : 0.75D);
                HardwareUnleashEngine.enforceRawGlfwSwapIntervalZero();
                try {
                    opts.m_92169_();
                } catch (Throwable ignored) {
                }
            });
            return "[IxnoVo ULTRA-OVERDRIVE] MAXIMUM PC UNLEASH ACTIVATED! (Unlimited FPS, Raw 0-Latency GLFW Swap, Priority-8 Render Thread, "
                    + (ultraSlots * 2) + "-Slot Lock-Free L1 Cache, Particle Storm Guard, Raycast Frame-Pacer & Netty 512KB Turbo)!";
        }

        if ("turbo".equals(preset) || "unleash".equals(preset)) {
            activeBoostProfile = "APEX-TURBO";
            final int unleashSlots = hardwareTier == TIER_4GB_120FPS ? 2048 : 32768;
            runOnClientThread(mc, () -> {
                Options opts = mc.f_91066_;
                captureFullBaselineOptions(opts);
                governorLevel = 1;
                maxCacheEntries = unleashSlots;
                cacheExpiryTicks = hardwareTier == TIER_4GB_120FPS ? 8L : 14L;
                ENTITY_OCCLUSION_CACHE.ensureCapacityAndClear(unleashSlots);
                BLOCK_ENTITY_OCCLUSION_CACHE.ensureCapacityAndClear(unleashSlots);
                HardwareUnleashEngine.pinClientRenderThreadPriority();
                tuneActiveClientNetworkChannel(mc);
                // VSync off and unlimited framerate
                safeSetOption(opts.m_231817_(), Boolean.FALSE);
                safeSetOption(opts.m_232035_(), 260);
                safeSetOption(opts.m_232080_(), PrioritizeChunkUpdates.NONE);
                // Unlike ultra, turbo lowers simulation distance only when it is above 6, and then
                // to 5 on tier 1 or 6 otherwise.
                if (opts.m_232001_().m_231551_() > 6) {
                    safeSetOption(opts.m_232001_(), hardwareTier == TIER_4GB_120FPS ? 5 : 6);
                }
                safeSetOption(opts.m_231818_(), Boolean.FALSE);
                safeSetOption(opts.m_232050_(), CloudStatus.FAST);
                safeSetOption(opts.m_232018_(), hardwareTier == TIER_4GB_120FPS ? 0.65D : 0.80D);
                HardwareUnleashEngine.enforceRawGlfwSwapIntervalZero();
                try {
                    opts.m_92169_();
                } catch (Throwable ignored) {
                }
            });
            return "[IxnoVo APEX-TURBO] UNLEASHED PC HARDWARE! (Unlimited FPS, Raw 0-Latency GLFW Swap, Priority-8 Render Thread, C2 Native JIT, "
                    + (unleashSlots * 2) + "-Slot L1 Primitive Cache & Netty TCP_NODELAY)!";
        }

        if ("120".equals(preset) || "4gb".equals(preset)) {
            activeBoostProfile = "120FPS-4GB";
            runOnClientThread(mc, () -> {
                Options opts = mc.f_91066_;
                captureFullBaselineOptions(opts);
                governorLevel = 1;
                maxCacheEntries = 2048;
                cacheExpiryTicks = 6L;
                ENTITY_OCCLUSION_CACHE.ensureCapacityAndClear(2048);
                BLOCK_ENTITY_OCCLUSION_CACHE.ensureCapacityAndClear(2048);
                HardwareUnleashEngine.pinClientRenderThreadPriority();
                safeSetOption(opts.m_231817_(), Boolean.FALSE);
                // This preset sets the FPS limit to 160 instead of 260 and biome blend to 2.
                safeSetOption(opts.m_232035_(), 160);
                safeSetOption(opts.m_232080_(), PrioritizeChunkUpdates.NONE);
                safeSetOption(opts.m_232001_(), 5);
                safeSetOption(opts.m_232121_(), 2);
                safeSetOption(opts.m_232050_(), CloudStatus.FAST);
                safeSetOption(opts.m_231818_(), Boolean.FALSE);
                safeSetOption(opts.m_232018_(), 0.65D);
                safeSetOption(opts.m_231929_(), ParticleStatus.DECREASED);
                HardwareUnleashEngine.enforceRawGlfwSwapIntervalZero();
                try {
                    opts.m_92169_();
                } catch (Throwable ignored) {
                }
            });
            return "[IxnoVo] Activated 4GB-RAM 120+ FPS Profile (VSync OFF, Async Chunk Meshing, SimDist=5, Zero-Alloc L1 Cache & Particle Storm Guard)!";
        }

        if ("500".equals(preset) || "32gb".equals(preset)) {
            activeBoostProfile = "500FPS-32GB";
            runOnClientThread(mc, () -> {
                Options opts = mc.f_91066_;
                captureFullBaselineOptions(opts);
                governorLevel = 1;
                maxCacheEntries = 32768;
                cacheExpiryTicks = 14L;
                ENTITY_OCCLUSION_CACHE.ensureCapacityAndClear(32768);
                BLOCK_ENTITY_OCCLUSION_CACHE.ensureCapacityAndClear(32768);
                HardwareUnleashEngine.pinClientRenderThreadPriority();
                tuneActiveClientNetworkChannel(mc);
                safeSetOption(opts.m_231817_(), Boolean.FALSE);
                safeSetOption(opts.m_232035_(), 260);
                safeSetOption(opts.m_232080_(), PrioritizeChunkUpdates.NONE);
                safeSetOption(opts.m_231818_(), Boolean.FALSE);
                safeSetOption(opts.m_232050_(), CloudStatus.FAST);
                safeSetOption(opts.m_232018_(), 0.80D);
                HardwareUnleashEngine.enforceRawGlfwSwapIntervalZero();
                try {
                    opts.m_92169_();
                } catch (Throwable ignored) {
                }
            });
            return "[IxnoVo] Activated 32GB-RAM 500+ FPS Profile (Unlimited Framerate, Raw 0-Latency Swap, 100% Async Chunk Threads, 65,536-Slot Lock-Free L1 Cache)!";
        }

        if ("max".equals(preset) || "esports".equals(preset)) {
            activeBoostProfile = "MAX-ESPORTS";
            runOnClientThread(mc, () -> {
                Options opts = mc.f_91066_;
                captureFullBaselineOptions(opts);
                governorLevel = 2;
                // Keeps a larger cache if one is already in use: after ultra's 32768 slots this
                // stays at 32768, otherwise it becomes at least 16384.
                maxCacheEntries = Math.max(maxCacheEntries, 16384);
                cacheExpiryTicks = 14L;
                ENTITY_OCCLUSION_CACHE.ensureCapacityAndClear(maxCacheEntries);
                BLOCK_ENTITY_OCCLUSION_CACHE.ensureCapacityAndClear(maxCacheEntries);
                HardwareUnleashEngine.pinClientRenderThreadPriority();
                tuneActiveClientNetworkChannel(mc);
                safeSetOption(opts.m_231817_(), Boolean.FALSE);
                safeSetOption(opts.m_232035_(), 260);
                safeSetOption(opts.m_232080_(), PrioritizeChunkUpdates.NONE);
                safeSetOption(opts.m_232001_(), 5);
                safeSetOption(opts.m_232121_(), 0);
                // Clouds and entity shadows off
                safeSetOption(opts.m_232050_(), CloudStatus.OFF);
                safeSetOption(opts.m_231818_(), Boolean.FALSE);
                safeSetOption(opts.m_231929_(), ParticleStatus.MINIMAL);
                safeSetOption(opts.m_232018_(), 0.55D);
                HardwareUnleashEngine.enforceRawGlfwSwapIntervalZero();
                try {
                    opts.m_92169_();
                } catch (Throwable ignored) {
                }
            });
            return "[IxnoVo] Activated MAX-ESPORTS Ceiling Mode (Unlimited FPS, Raw 0-Latency GLFW Swap, Zero Clouds/Shadows/Blend, Minimal Particles, Full Scene Culling)!";
        }

        // Any other preset falls back to AUTO
        activeBoostProfile = "AUTO";
        runOnClientThread(mc, () -> governorLevel = 0);
        return "[IxnoVo ULTRA] Auto Hardware-Tier Profile active [" + getHardwareTierLabel()
                + "]. Presets: ultra, turbo, 120, 500, max, reset.";
    }

    /**
     * Clears the sample and cull totals and the caches' telemetry, then sets a deadline 5 s from
     * now; the render tick ends the run and the client tick adds a sample every 5 ticks until
     * then.
     */
    public static String startClientBenchmark() {
        benchmarkSampleCount = 0;
        benchmarkCulledTotal = 0;
        ENTITY_OCCLUSION_CACHE.resetTelemetry();
        BLOCK_ENTITY_OCCLUSION_CACHE.resetTelemetry();
        benchmarkActive = true;
        benchmarkEndNano = System.nanoTime() + 5_000_000_000L;
        return "[IxnoVo ULTRA Benchmark] Started 5-second live FPS, FrameTime (ms), 1% Low & L1 Cache benchmark! Move & look around...";
    }

    /**
     * Ends the run before anything else, so a missing player or an empty sample set still stops
     * the benchmark, just without a message.
     */
    private static void finishClientBenchmark() {
        benchmarkActive = false;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || benchmarkSampleCount <= 0) return;
        int sum = 0, peak = 0, min = Integer.MAX_VALUE;
        for (int i = 0; i < benchmarkSampleCount; i++) {
            int f = BENCHMARK_FPS_SAMPLES[i];
            sum += f;
            if (f > peak) peak = f;
            if (f < min) min = f;
        }
        // Integer average: samples 100, 120 and 140 give avg 120, peak 140 and minimum 100.
        int avg = sum / benchmarkSampleCount;
        // The frame-time 1% low is used when available but never shown above the average;
        // otherwise the lowest sample stands in.
        int low1 = lastOnePercentLowFps > 0 ? Math.min(avg, lastOnePercentLowFps) : min;
        String msg = "[IxnoVo ULTRA Benchmark] Avg: " + avg + " FPS (" + formatFrameTimeMs(avg) + ") | Peak: " + peak
                + " FPS | 1% Low: " + low1 + " FPS | Culled (5s): " + benchmarkCulledTotal + " | L1 Hit: " + ENTITY_OCCLUSION_CACHE.getHitRatePercent()
                + "% | Tier: " + getHardwareTierLabel() + " (" + activeBoostProfile + ")";
        mc.f_91074_.m_5661_(Component.m_237113_(msg)
                .m_130944_(net.minecraft.ChatFormatting.GOLD, net.minecraft.ChatFormatting.BOLD), false);
    }

    /**
     * Writes through the option's own setter, then reads back. If the read value differs, the
     * value field is set directly by reflection with the new value. Null option or value does
     * nothing, and all failures are swallowed.
     */
    private static <T> void safeSetOption(OptionInstance<T> option, T newValue) {
        if (option == null || newValue == null) return;
        try {
            option.m_231514_(newValue);
        } catch (Throwable ignored) {
        }
        try {
            if (!newValue.equals(option.m_231551_())) {
                setFieldByNames(net.minecraft.client.OptionInstance.class, option, new String[]{"f_231481_", "value"}, newValue);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Each option is saved only when its slot is empty, so calling this for several presets in a
     * row keeps the first values seen.
     */
    private static void captureFullBaselineOptions(Options opts) {
        if (savedVsync == null) savedVsync = opts.m_231817_().m_231551_();
        if (savedUserFpsLimit == null) savedUserFpsLimit = opts.m_232035_().m_231551_();
        if (savedPrioritizeChunks == null) savedPrioritizeChunks = opts.m_232080_().m_231551_();
        if (savedSimulationDistance == null) savedSimulationDistance = opts.m_232001_().m_231551_();
        if (savedBiomeBlend == null) savedBiomeBlend = opts.m_232121_().m_231551_();
        if (savedClouds == null) savedClouds = opts.m_232050_().m_231551_();
        if (savedEntityDistanceScaling == null) savedEntityDistanceScaling = opts.m_232018_().m_231551_();
        if (savedParticles == null) savedParticles = opts.m_231929_().m_231551_();
        if (savedEntityShadows == null) savedEntityShadows = opts.m_231818_().m_231551_();
    }

    /**
     * Puts back the six options saved by captureFullBaselineOptions and clears each slot, then
     * restoreBaselineOptions handles the three the governor also saves. governorLevel becomes 0
     * even when no client is available.
     */
    private static void restoreAllSavedOptions(Minecraft mc) {
        governorLevel = 0;
        if (mc == null || mc.f_91066_ == null) return;
        Options o = mc.f_91066_;
        if (savedVsync != null) {
            safeSetOption(o.m_231817_(), savedVsync);
            savedVsync = null;
        }
        if (savedUserFpsLimit != null) {
            safeSetOption(o.m_232035_(), savedUserFpsLimit);
            savedUserFpsLimit = null;
        }
        if (savedPrioritizeChunks != null) {
            safeSetOption(o.m_232080_(), savedPrioritizeChunks);
            savedPrioritizeChunks = null;
        }
        if (savedSimulationDistance != null) {
            safeSetOption(o.m_232001_(), savedSimulationDistance);
            savedSimulationDistance = null;
        }
        if (savedBiomeBlend != null) {
            safeSetOption(o.m_232121_(), savedBiomeBlend);
            savedBiomeBlend = null;
        }
        if (savedClouds != null) {
            safeSetOption(o.m_232050_(), savedClouds);
            savedClouds = null;
        }
        restoreBaselineOptions(mc);
    }

    @SubscribeEvent
    public static void onClientLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        if (com.ixnovo.util.SafeGuard.isTripped("client.onClientLogin")) return;
        try {
            onClientLoginImpl(event);
        } catch (Throwable t) {
            com.ixnovo.util.SafeGuard.trip("client.onClientLogin", t);
        }
    }

    /**
     * A new connection gets fresh caches, a 60-tick governor grace period and an EMA reset to 120,
     * so numbers from the previous world do not carry over.
     */
    private static void onClientLoginImpl(ClientPlayerNetworkEvent.LoggingIn event) {
        ENTITY_OCCLUSION_CACHE.clear();
        BLOCK_ENTITY_OCCLUSION_CACHE.clear();
        VoxelBitGridScanner.reset();
        worldJoinGraceTicks = 60;
        emaFps = 120.0D;
        if (com.ixnovo.config.IxnoVoConfig.isLoaded() && com.ixnovo.config.IxnoVoConfig.ENABLE_HARDWARE_AND_NETTY_TURBO.get()) {
            tuneActiveClientNetworkChannel(Minecraft.m_91087_());
        }
    }

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        if (com.ixnovo.util.SafeGuard.isTripped("client.onClientLogout")) return;
        try {
            onClientLogoutImpl(event);
        } catch (Throwable t) {
            com.ixnovo.util.SafeGuard.trip("client.onClientLogout", t);
        }
    }

    /**
     * Clears per-world state, then restores the focused FPS limit before the saved options, so a
     * saved user FPS limit is written last and wins over the pre-unfocus limit. The profile
     * returns to AUTO last.
     */
    private static void onClientLogoutImpl(ClientPlayerNetworkEvent.LoggingOut event) {
        ENTITY_OCCLUSION_CACHE.clear();
        BLOCK_ENTITY_OCCLUSION_CACHE.clear();
        VoxelBitGridScanner.reset();
        lastObservedClientLevel = null;
        benchmarkActive = false;
        frameCameraValid = false;
        autoFpsUnlockApplied = false;
        Minecraft mc = Minecraft.m_91087_();
        restoreFocusedFramerate(mc);
        restoreAllSavedOptions(mc);
        if (mc != null && mc.f_91066_ != null) {
            HardwareUnleashEngine.syncGlfwVsync(mc.f_91066_.m_231817_().m_231551_());
        }
        activeBoostProfile = "AUTO";
    }

    /**
     * Called every 5 ticks. When the compat manager yields or the config is off it only undoes an
     * active cap; otherwise it caps on losing focus and restores on regaining it.
     */
    private static void updateUnfocusedWindowFpsSaver(Minecraft mc) {
        if (com.ixnovo.compat.CompatibilityManager.isYielded("unfocused_fps")) {
            if (unfocusedCapActive) {
                restoreFocusedFramerate(mc);
            }
            return;
        }
        if (!com.ixnovo.config.IxnoVoConfig.ENABLE_UNFOCUSED_FPS_SAVER.get()) {
            if (unfocusedCapActive) {
                restoreFocusedFramerate(mc);
            }
            return;
        }
        boolean active = mc.m_91302_();
        if (!active && !unfocusedCapActive) {
            int idleCap = com.ixnovo.config.IxnoVoConfig.UNFOCUSED_FPS_LIMIT.get();
            Integer currentLimit = mc.f_91066_.m_232035_().m_231551_();
            // The cap is applied only when the current limit is above it: a 260 limit with cap 30
            // is saved and set to 30, while a limit of 30 or less is left alone and the flag stays
            // false.
            if (currentLimit > idleCap) {
                preUnfocusFpsLimit = currentLimit;
                safeSetOption(mc.f_91066_.m_232035_(), idleCap);
                unfocusedCapActive = true;
            }
        } else if (active && unfocusedCapActive) {
            restoreFocusedFramerate(mc);
        }
    }

    /**
     * The flag is cleared first, so the cap counts as off even when no options are available to
     * write back.
     */
    private static void restoreFocusedFramerate(Minecraft mc) {
        unfocusedCapActive = false;
        if (mc == null || mc.f_91066_ == null) return;
        if (preUnfocusFpsLimit != null) {
            safeSetOption(mc.f_91066_.m_232035_(), preUnfocusFpsLimit);
            preUnfocusFpsLimit = null;
        }
    }

    /**
     * Both are required: a shader pack in use, and the compat manager yielding "shader_aware".
     */
    static boolean shaderGuardActive() {
        if (!shaderPackActive) return false;
        return com.ixnovo.compat.CompatibilityManager.isYielded("shader_aware");
    }

    /**
     * Wall occlusion is skipped when the compat manager yields entity occlusion or the shader
     * guard applies; camera culling has its own checks in isBehindCameraPlaneFast.
     */
    private static boolean skipWallOcclusion() {
        return com.ixnovo.compat.CompatibilityManager.isYielded("entity_occlusion") || shaderGuardActive();
    }

    // --- Frame and state views for HypernovaRenderCuller (the mixin path) ---------------------

    public static long getClientTickCounter() {
        return clientTickCounter;
    }

    public static long getCacheExpiryTicks() {
        return cacheExpiryTicks;
    }

    public static int getGovernorLevel() {
        return governorLevel;
    }

    public static boolean isShaderGuardActiveNow() {
        return shaderGuardActive();
    }

    public static boolean shouldSkipWallOcclusionNow() {
        return skipWallOcclusion();
    }

    /** Takes one unit of this frame's raycast budget, as each cache-missing check of the mixin path may cast rays. */
    public static boolean tryConsumeUncachedRaycastBudget() {
        return consumeRaycastBudget();
    }

    public static boolean isSodiumFamilyLoadedNow() {
        return sodiumFamilyLoaded;
    }

    /**
     * Nothing else tracks a hyperdrive mode: it is read as the two presets that unlock frames and
     * strip particles and clouds the furthest, ULTRA-OVERDRIVE and MAX-ESPORTS.
     */
    public static boolean isHyperdriveProfileActive() {
        return "ULTRA-OVERDRIVE".equals(activeBoostProfile) || "MAX-ESPORTS".equals(activeBoostProfile);
    }

    /** True when the camera position is this frame's snapshot of the camera entity's eyes (not a second view). */
    public static boolean matchesPrimaryFrameCamera(double camX, double camY, double camZ) {
        // Each axis must be within 0.01 blocks of the snapshot, and an invalid snapshot never
        // matches.
        return frameCameraValid && Math.abs(camX - frameCamX) < 0.01D
                && Math.abs(camY - frameCamY) < 0.01D && Math.abs(camZ - frameCamZ) < 0.01D;
    }

    /**
     * The snapshot wins whenever it is valid; otherwise the fallback entity's eye position at
     * partial tick 1.0 is used, and with neither the last stored value is returned.
     */
    public static double getFrameCamX(Entity fallbackCam) {
        return frameCameraValid || fallbackCam == null ? frameCamX : fallbackCam.m_20299_(1.0F).f_82479_;
    }

    public static double getFrameCamY(Entity fallbackCam) {
        return frameCameraValid || fallbackCam == null ? frameCamY : fallbackCam.m_20299_(1.0F).f_82480_;
    }

    public static double getFrameCamZ(Entity fallbackCam) {
        return frameCameraValid || fallbackCam == null ? frameCamZ : fallbackCam.m_20299_(1.0F).f_82481_;
    }

    public static boolean checkBehindCameraForMixin(Entity fallbackCam, double dx, double dy, double dz, double distSq, double negMargin) {
        return isBehindCameraPlaneFast(fallbackCam, dx, dy, dz, distSq, negMargin);
    }

    /**
     * Behind the camera plane, or with the whole bounding sphere outside a cone of 60 degrees
     * around the frame's look (the default 70-degree vertical view on a 16:9 window, corner to
     * corner).
     */
    public static boolean checkOutsideFovConeForMixin(Entity fallbackCam, double dx, double dy, double dz, double distSq,
                                                      double boundRadius, double negMargin) {
        // Worked example at distance 20 with radius 1: straight ahead, acos(1) = 0 minus
        // asin(0.05) ≈ 0.05 rad is negative, so the sphere is kept. At 90 degrees off the look,
        // 1.571 − 0.05 ≈ 1.52 rad ≈ 87° exceeds 60°, so it is culled.
        if (isBehindCameraPlaneFast(fallbackCam, dx, dy, dz, distSq, negMargin)) {
            return true;
        }
        // A camera inside the bounding sphere is never culled, and this also keeps the asin
        // argument boundRadius / dist below 1.
        if (!frameCameraValid || distSq <= boundRadius * boundRadius
                || com.ixnovo.compat.CompatibilityManager.isYielded("camera_culling") || shaderGuardActive()) {
            return false;
        }
        double dist = Math.sqrt(distSq);
        // This is the cosine of the angle to the target only when the look vector has length 1,
        // since only the distance is divided out.
        double cos = (dx * frameLookX + dy * frameLookY + dz * frameLookZ) / dist;
        double offAxis = Math.acos(Math.max(-1.0D, Math.min(1.0D, cos))) - Math.asin(boundRadius / dist);
        return offAxis > Math.toRadians(60.0D);
    }

    /**
     * Computed by GoCompiledEngine from the tier and governor level.
     */
    public static double getDistanceScaleFactor() {
        return GoCompiledEngine.ComputeDistanceScaleFactor(hardwareTier, governorLevel);
    }

    /** No zoom is tracked, so the squared zoom scale is 1 (the callers' worked example uses zoom 1). */
    public static double getZoomDistanceScaleSq() {
        return 1.0D;
    }

    /** The renderer's own distance, capped by the configured block entity distance and the governor level. */
    public static int getEffectiveBlockEntityMaxDist(int rendererViewDistance) {
        // The 0 passed here is the third argument of ComputeEffectiveBlockEntityDist, given as a
        // constant.
        return GoCompiledEngine.ComputeEffectiveBlockEntityDist(rendererViewDistance,
                com.ixnovo.config.IxnoVoConfig.MAX_BLOCK_ENTITY_RENDER_DISTANCE.get(), 0, governorLevel);
    }

    public static String getActiveBoostProfile() {
        return activeBoostProfile;
    }

    /**
     * Same override as toggleHud, but the refresh runs on the calling thread instead of through
     * runOnClientThread.
     */
    public static void setHudFromSettings(boolean show) {
        hudOverride = show;
        Minecraft mc = Minecraft.m_91087_();
        if (show && mc != null) {
            refreshHudLine(mc);
        }
    }

    /**
     * Targets within 2.5 blocks (distSq 6.25) are never culled. The plane test uses the frame
     * snapshot's look vector when valid, else the fallback entity's look at partial tick 1.0, and
     * answers false with neither.
     */
    private static boolean isBehindCameraPlaneFast(Entity fallbackCam, double dx, double dy, double dz, double distSq, double negMargin) {
        if (distSq <= 6.25D) return false;
        if (com.ixnovo.compat.CompatibilityManager.isYielded("camera_culling") || shaderGuardActive()) {
            return false;
        }
        if (frameCameraValid) {
            return NativeFastBridge.isBehindCameraPlane(dx, dy, dz, distSq,
                    frameLookX, frameLookY, frameLookZ, negMargin);
        }
        if (fallbackCam != null) {
            net.minecraft.world.phys.Vec3 look = fallbackCam.m_20252_(1.0F);
            return NativeFastBridge.isBehindCameraPlane(dx, dy, dz, distSq,
                    look.f_82479_, look.f_82480_, look.f_82481_, negMargin);
        }
        return false;
    }

    /**
     * Copies the shadow radius/strength fields from the original renderer to its wrapper.
     */
    private static void copyRendererShadowProperties(net.minecraft.client.renderer.entity.EntityRenderer<?> source,
                                                     net.minecraft.client.renderer.entity.EntityRenderer<?> target) {
        // The fields are resolved only once; any missing field leaves the wrapper with the radius
        // or strength its own constructor set.
        if (!entityShadowFieldsResolved) {
            entityShadowFieldsResolved = true;
            shadowRadiusField = findField(net.minecraft.client.renderer.entity.EntityRenderer.class, "f_114477_", "shadowRadius");
            shadowStrengthField = findField(net.minecraft.client.renderer.entity.EntityRenderer.class, "f_114478_", "shadowStrength");
        }
        try {
            if (shadowRadiusField != null) {
                shadowRadiusField.setFloat(target, shadowRadiusField.getFloat(source));
            }
            if (shadowStrengthField != null) {
                shadowStrengthField.setFloat(target, shadowStrengthField.getFloat(source));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Runs once per second. It returns quickly while the dispatcher still holds the map installed
     * last time, and rebuilds only after the map object has been replaced, for example by a
     * resource reload.
     */
    private static void ensureNonLivingEntityRenderersWrapped(Minecraft mc) {
        if (com.ixnovo.compat.CompatibilityManager.isYielded("renderer_wrapping")) return;
        try {
            EntityRenderDispatcher dispatcher = mc.m_91290_();
            if (dispatcher == null || dispatcher.f_114362_ == null) return;
            if (dispatcher.f_114362_ == lastWrappedEntityMap || dispatcher.f_114362_.isEmpty()) return;

            // Every part needed for the renderer context must exist, else wrapping waits for a
            // later second.
            if (mc.m_91291_() == null || mc.m_91289_() == null || mc.m_167973_() == null || mc.f_91062_ == null) return;

            EntityRendererProvider.Context ctx = new EntityRendererProvider.Context(dispatcher, mc.m_91291_(),
                    mc.m_91289_(), dispatcher.m_234586_(), mc.m_91098_(), mc.m_167973_(), mc.f_91062_);

            java.util.Map<EntityType<?>, EntityRenderer<?>> rawMap = dispatcher.f_114362_;
            java.util.Map<EntityType<?>, EntityRenderer<?>> wrapped = new java.util.HashMap<>(rawMap.size());

            for (java.util.Map.Entry<EntityType<?>, EntityRenderer<?>> entry : rawMap.entrySet()) {
                EntityType<?> type = entry.getKey();
                EntityRenderer<?> renderer = entry.getValue();

                // Types outside the target set, null renderers and renderers failing the vanilla
                // check are copied over unchanged, so the new map always has the same keys as the
                // old one.
                if (renderer == null || !TARGET_NON_LIVING_TYPES.contains(type) || !isVanillaRenderer(renderer)) {
                    wrapped.put(type, renderer);
                    continue;
                }

                if (renderer instanceof SmartNonLivingEntityRenderer
                        || renderer instanceof net.minecraft.client.renderer.entity.LivingEntityRenderer
                        || renderer instanceof net.minecraft.client.renderer.entity.player.PlayerRenderer) {
                    wrapped.put(type, renderer);
                    continue;
                }

                int kind = classifyEntityTypeKind(type);
                boolean customLight = CUSTOM_LIGHT_NON_LIVING_TYPES.contains(type);

                wrapped.put(type, new SmartNonLivingEntityRenderer(ctx, renderer, kind, customLight));
            }

            // The dispatcher gets an unmodifiable map and its identity is remembered, so the next
            // pass sees it as already wrapped.
            java.util.Map<EntityType<?>, EntityRenderer<?>> immutableWrapped = java.util.Collections.unmodifiableMap(wrapped);
            dispatcher.f_114362_ = immutableWrapped;
            lastWrappedEntityMap = immutableWrapped;
        } catch (Throwable t) {
            IxnoVo.LOGGER.debug("Skipped non-living EntityRenderer wrapping: {}", t.toString());
        }
    }

    /**
     * Ancestry verification firewall: verifies that the class is a vanilla Minecraft class
     * and that every class in its hierarchy only implements vanilla Minecraft, Mojang,
     * Forge or JDK interfaces.
     */
    private static boolean isVanillaRenderer(Object renderer) {
        // Only the concrete class's name is checked for the net.minecraft prefix, while the loop
        // checks the direct interfaces of that class and each superclass; interfaces of those
        // interfaces are not walked.
        Class<?> cls = renderer.getClass();
        if (!cls.getName().startsWith("net.minecraft.")) return false;

        Class<?> curr = cls;
        while (curr != null && curr != Object.class) {
            // Check direct interfaces of this class
            Class<?>[] ifaces = curr.getInterfaces();
            for (int i = 0; i < ifaces.length; i++) {
                String ifaceName = ifaces[i].getName();
                if (ifaceName.startsWith("net.minecraft.") || ifaceName.startsWith("com.mojang.") || ifaceName.startsWith("net.minecraftforge.") || ifaceName.startsWith("java.")) {
                    continue;
                }
                // Interface comes from an unexpected namespace
                return false;
            }
            curr = curr.getSuperclass();
        }
        return true;
    }

    /**
     * First match wins; types not listed get KIND_VEHICLE_OR_DECOR. One type is mapped to
     * KIND_ITEM_FRAME although it is also in the custom light set.
     */
    private static int classifyEntityTypeKind(EntityType<?> type) {
        if (type == EntityType.f_20570_) return KIND_EXPERIENCE_ORB;
        if (type == EntityType.f_20461_) return KIND_ITEM_ENTITY;
        if (type == EntityType.f_20462_ || type == EntityType.f_147033_) return KIND_ITEM_FRAME;
        if (type == EntityType.f_20548_
                || type == EntityType.f_20478_
                || type == EntityType.f_20477_
                || type == EntityType.f_20483_
                || type == EntityType.f_20486_
                || type == EntityType.f_20527_
                || type == EntityType.f_20561_
                || type == EntityType.f_20451_
                || type == EntityType.f_20450_
                || type == EntityType.f_20515_) {
            return KIND_PROJECTILE_OR_FALLING;
        }
        return KIND_VEHICLE_OR_DECOR;
    }

    /**
     * Wrapper that adds distance, camera plane and occlusion tests before the delegate's own
     * visibility test; drawing, texture and render offset all go to the delegate.
     */
    private static final class SmartNonLivingEntityRenderer<T extends Entity> extends EntityRenderer<T> {
        private final EntityRenderer<T> delegate;
        private final int kind;
        private final boolean customLight;

        /**
         * The super constructor needs a context, and the shadow values are then copied from the
         * delegate so this renderer's shadow matches it.
         */
        SmartNonLivingEntityRenderer(EntityRendererProvider.Context ctx, EntityRenderer<T> delegate, int kind, boolean customLight) {
            super(ctx);
            this.delegate = delegate;
            this.kind = kind;
            this.customLight = customLight;

            copyRendererShadowProperties(delegate, this);
        }

        /**
         * Visibility decision for one entity. After a failure trips the "culling.decoration" key,
         * every later call goes straight to the delegate.
         */
        @Override
        public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
            if (entity == null) return false;
            if (com.ixnovo.util.SafeGuard.isTripped("culling.decoration")) {
                return delegate.m_5523_(entity, frustum, camX, camY, camZ);
            }
            try {
                return shouldRenderGuarded(entity, frustum, camX, camY, camZ);
            } catch (Throwable t) {
                com.ixnovo.util.SafeGuard.trip("culling.decoration", t);
                return delegate.m_5523_(entity, frustum, camX, camY, camZ);
            }
        }

        /**
         * Checks run cheapest first, and each one that culls counts towards the per-second
         * counter. The delegate's own test runs only for entities that pass them all or lie within
         * 2.5 blocks.
         */
        private boolean shouldRenderGuarded(T entity, Frustum frustum, double camX, double camY, double camZ) {
            if (!com.ixnovo.config.IxnoVoConfig.ENABLE_DECORATION_AND_ITEM_CULLING.get()
                    || shaderGuardActive()) {
                return delegate.m_5523_(entity, frustum, camX, camY, camZ);
            }
            Minecraft mc = Minecraft.m_91087_();
            // An entity from another level than the client's is handed to the delegate without
            // extra tests.
            if (mc == null || mc.f_91073_ == null || entity.m_9236_() != mc.f_91073_) {
                return delegate.m_5523_(entity, frustum, camX, camY, camZ);
            }

            double dx = entity.m_20185_() - camX;
            double dy = entity.m_20186_() - camY;
            double dz = entity.m_20189_() - camZ;
            double distSq = dx * dx + dy * dy + dz * dz;

            if (distSq > 6.25D) {
                if (isBehindCameraPlaneFast(mc.m_91288_(), dx, dy, dz, distSq, -1.75D)) {
                    decorAndItemsCulledThisSec++;
                    return false;
                }

                double maxDist = getCategoryMaxDistance(entity);
                // Entities for which m_142038_ is true skip the distance and occlusion tests, but
                // not the camera plane test.
                if (!entity.m_142038_() && distSq > maxDist * maxDist) {
                    decorAndItemsCulledThisSec++;
                    return false;
                }

                // Wall occlusion needs more than 3.5 blocks of distance (12.25 squared) and is
                // skipped in shader or compat yield cases.
                if (!skipWallOcclusion() && distSq > 12.25D && !entity.m_142038_()) {
                    net.minecraft.world.entity.Entity camEntity = mc.m_91288_();
                    if (camEntity != null) {
                        if (isEntityOccludedCached(mc.f_91073_, camEntity, entity)) {
                            decorAndItemsCulledThisSec++;
                            return false;
                        }
                    }
                }
            }

            return delegate.m_5523_(entity, frustum, camX, camY, camZ);
        }

        /**
         * Base distances in blocks per kind, scaled by tier and governor. On tier 1 with governor
         * 2 the scale is 0.80 × 0.65 = 0.52, so an experience orb is culled beyond 12.48 blocks.
         * An item frame for which m_218869_ is true keeps a fixed 68 with no scaling.
         */
        private double getCategoryMaxDistance(T entity) {
            double tierMult = hardwareTier == TIER_4GB_120FPS ? 0.80D : 1.0D;
            double govMult = governorLevel == 2 ? 0.65D : (governorLevel == 1 ? 0.85D : 1.0D);
            double baseMult = tierMult * govMult;

            if (kind == KIND_EXPERIENCE_ORB) return 24.0D * baseMult;
            if (kind == KIND_ITEM_ENTITY) {
                // Items for which m_8077_ is true get 44 instead of 30 before scaling.
                if (entity instanceof net.minecraft.world.entity.item.ItemEntity item && item.m_8077_()) {
                    return 44.0D * baseMult;
                }
                return 30.0D * baseMult;
            }
            if (kind == KIND_ITEM_FRAME) {
                if (entity instanceof ItemFrame frame && frame.m_218869_()) {
                    return 68.0D;
                }
                return 36.0D * baseMult;
            }
            if (kind == KIND_PROJECTILE_OR_FALLING) return 56.0D * baseMult;

            return 48.0D * baseMult;
        }

        @Override
        public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                MultiBufferSource bufferSource, int packedLight) {
            // Render with the delegate's own light evaluation instead of the supplied packed light.
            int evaluatedLight = delegate.m_114505_(entity, partialTick);
            // The delegate draws with its own light value from m_114505_ instead of the
            // packedLight passed to this wrapper.
            delegate.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, evaluatedLight);
        }

        @Override
        public net.minecraft.resources.ResourceLocation m_5478_(T entity) {
            return delegate.m_5478_(entity);
        }

        @Override
        public net.minecraft.world.phys.Vec3 m_7860_(T entity, float partialTicks) {
            return delegate.m_7860_(entity, partialTicks);
        }
    }

    /**
     * Same pattern as the entity wrapping, except the renderer map is read and written through a
     * reflective field, since no direct access is used here.
     */
    private static void ensureBlockEntityRenderersWrapped(Minecraft mc) {
        if (com.ixnovo.compat.CompatibilityManager.isYielded("renderer_wrapping")) return;
        try {
            BlockEntityRenderDispatcher dispatcher = mc.m_167982_();
            if (dispatcher == null) return;

            if (!blockEntityFieldResolved) {
                blockEntityFieldResolved = true;
                blockEntityRenderersField = findField(BlockEntityRenderDispatcher.class, "f_112251_", "renderers");
            }
            if (blockEntityRenderersField == null) return;

            Object rawMapObj = blockEntityRenderersField.get(dispatcher);
            if (!(rawMapObj instanceof java.util.Map<?, ?>)) return;

            // Identity check, as in the entity path: the map this code installed last means
            // nothing needs doing.
            if (rawMapObj == lastWrappedBlockEntityMap) return;

            java.util.Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, net.minecraft.client.renderer.blockentity.BlockEntityRenderer<?>> rawMap =
                    (java.util.Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, net.minecraft.client.renderer.blockentity.BlockEntityRenderer<?>>) rawMapObj;
            if (rawMap.isEmpty()) return;

            java.util.Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, net.minecraft.client.renderer.blockentity.BlockEntityRenderer<?>> wrapped
                    = new java.util.HashMap<>(rawMap.size());

            for (java.util.Map.Entry<net.minecraft.world.level.block.entity.BlockEntityType<?>, net.minecraft.client.renderer.blockentity.BlockEntityRenderer<?>> entry : rawMap.entrySet()) {
                net.minecraft.client.renderer.blockentity.BlockEntityRenderer<?> renderer = entry.getValue();

                // With the sign-related mods loaded, any renderer whose simple class name contains
                // "Sign" is left unwrapped.
                boolean skipSign = signWrappingSkippedForMods && renderer != null && renderer.getClass().getSimpleName().contains("Sign");

                if (renderer == null || skipSign || !isVanillaRenderer(renderer)
                        || renderer instanceof SmartCullingBlockEntityRenderer) {
                    wrapped.put(entry.getKey(), renderer);
                    continue;
                }

                wrapped.put(entry.getKey(), new SmartCullingBlockEntityRenderer<>(renderer));
            }

            java.util.Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, net.minecraft.client.renderer.blockentity.BlockEntityRenderer<?>> immutableWrapped
                    = java.util.Collections.unmodifiableMap(wrapped);

            blockEntityRenderersField.set(dispatcher, immutableWrapped);
            lastWrappedBlockEntityMap = immutableWrapped;
        } catch (Throwable t) {
            IxnoVo.LOGGER.debug("Skipped BlockEntityRenderer wrapping: {}", t.toString());
        }
    }

    /**
     * Wraps one block entity renderer. Drawing goes to the delegate unchanged; the view distance
     * and visibility test are narrowed by tier, governor and occlusion.
     */
    private static final class SmartCullingBlockEntityRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {
        private final BlockEntityRenderer<T> delegate;

        SmartCullingBlockEntityRenderer(BlockEntityRenderer<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void m_6922_(T blockEntity, float partialTick, PoseStack poseStack,
                            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
            delegate.m_6922_(blockEntity, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        }

        @Override
        public boolean m_5932_(T blockEntity) {
            return delegate.m_5932_(blockEntity);
        }

        /**
         * After a failure trips "culling.blockentity", the delegate's distance is returned from
         * then on.
         */
        @Override
        public int m_142163_() {
            if (com.ixnovo.util.SafeGuard.isTripped("culling.blockentity")) {
                return delegate.m_142163_();
            }
            try {
                return getViewDistanceGuarded();
            } catch (Throwable t) {
                com.ixnovo.util.SafeGuard.trip("culling.blockentity", t);
                return delegate.m_142163_();
            }
        }

        /**
         * Example with config 64 on tier 1: capped to 36; governor 1 gives max(28, 27) = 28 and
         * governor 2 gives max(20, 18) = 20. The result never exceeds the delegate's own distance.
         */
        private int getViewDistanceGuarded() {
            if (!com.ixnovo.config.IxnoVoConfig.ENABLE_BLOCK_ENTITY_CULLING.get()) {
                return delegate.m_142163_();
            }
            int configuredMax = com.ixnovo.config.IxnoVoConfig.MAX_BLOCK_ENTITY_RENDER_DISTANCE.get();

            if (hardwareTier == TIER_4GB_120FPS && configuredMax > 36) {
                configuredMax = 36;
            }
            if (governorLevel == 2) {
                configuredMax = Math.max(20, configuredMax / 2);
            } else if (governorLevel == 1) {
                configuredMax = Math.max(28, (configuredMax * 3) / 4);
            }
            return Math.min(delegate.m_142163_(), configuredMax);
        }

        /**
         * The delegate decides first and its no is final; the extra tests can only turn a yes into
         * a no. Failures and a tripped guard give true, so the block entity is drawn.
         */
        @Override
        public boolean m_142756_(T blockEntity, Vec3 cameraPos) {
            if (blockEntity == null || cameraPos == null) return false;
            if (!delegate.m_142756_(blockEntity, cameraPos)) return false;
            if (com.ixnovo.util.SafeGuard.isTripped("culling.blockentity")) {
                return true;
            }
            try {
                return shouldRenderGuarded(blockEntity, cameraPos);
            } catch (Throwable t) {
                com.ixnovo.util.SafeGuard.trip("culling.blockentity", t);
                return true;
            }
        }

        private boolean shouldRenderGuarded(T blockEntity, Vec3 cameraPos) {
            // Block entities for which the delegate's m_5932_ is true are always kept, as are all
            // of them when culling is off or the compat manager yields.
            if (!com.ixnovo.config.IxnoVoConfig.ENABLE_BLOCK_ENTITY_CULLING.get()
                    || delegate.m_5932_(blockEntity)
                    || com.ixnovo.compat.CompatibilityManager.isYielded("block_entity_culling")) {
                return true;
            }

            Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.f_91073_ == null || !blockEntity.m_58898_() || blockEntity.m_58904_() != mc.f_91073_) {
                return true;
            }

            BlockPos pos = blockEntity.m_58899_();
            if (pos == null) {
                return true;
            }

            // Distance is measured from the block's centre, half a block in on each axis.
            double dx = pos.m_123341_() + 0.5D - cameraPos.f_82479_;
            double dy = pos.m_123342_() + 0.5D - cameraPos.f_82480_;
            double dz = pos.m_123343_() + 0.5D - cameraPos.f_82481_;
            double distSq = dx * dx + dy * dy + dz * dz;

            // Uses this wrapper's own narrowed view distance, so the governor and tier limits
            // apply here as well.
            int maxDist = m_142163_();
            if (distSq > maxDist * maxDist) {
                blockEntitiesCulledThisSec++;
                return false;
            }

            Entity camEntity = mc.m_91288_();
            if (isBehindCameraPlaneFast(camEntity, dx, dy, dz, distSq, -1.35D)) {
                blockEntitiesCulledThisSec++;
                return false;
            }

            // Same 3.5-block minimum for occlusion as the entity paths; a missing camera entity
            // skips the raycast.
            if (!skipWallOcclusion() && distSq > 12.25D && camEntity != null) {
                if (isBlockEntityOccludedCached(mc.f_91073_, camEntity, cameraPos, pos)) {
                    blockEntitiesCulledThisSec++;
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * With the budget feature off, every request succeeds and the counter is not touched.
     */
    private static boolean consumeRaycastBudget() {
        if (!com.ixnovo.config.IxnoVoConfig.ENABLE_ULTRA_RAYCAST_BUDGET.get()) {
            return true;
        }
        if (raycastsRemainingThisFrame <= 0) {
            return false;
        }
        raycastsRemainingThisFrame--;
        return true;
    }

    /**
     * Resolves occlusion for one block position: native first, then the Java cache, then up to two
     * raycasts. Native calls pass mode 1 for a full one-block box.
     */
    private static boolean isBlockEntityOccludedCached(net.minecraft.world.level.Level level, Entity cameraEntity,
                                                       Vec3 camPos, net.minecraft.core.BlockPos targetPos) {
        long rawPosKey = targetPos.m_121878_();
        if (com.ixnovo.config.IxnoVoConfig.ENABLE_NATIVE_RUST_ENGINE.get()) {
            long nativeKey = rawPosKey ^ 0x5bd1e9955bd1e995L;
            int bx = targetPos.m_123341_();
            int by = targetPos.m_123342_();
            int bz = targetPos.m_123343_();
            int nativeRes = NativeFastBridge.checkAabbOccluded(nativeKey, clientTickCounter, cacheExpiryTicks,
                    camPos.f_82479_, camPos.f_82480_, camPos.f_82481_,
                    bx, by, bz, bx + 1.0D, by + 1.0D, bz + 1.0D, 1);
            // A negative native result means no answer, and the Java path takes over.
            if (nativeRes >= 0) {
                return nativeRes == 1;
            }
        }
        long packed = BLOCK_ENTITY_OCCLUSION_CACHE.getOrDefault(rawPosKey, -1L);
        // The -1 default marks a missing entry; a stored entry is used while the tick counter has
        // not passed its expiry, decoded by shifting off the low occluded bit.
        if (packed >= 0L) {
            long expiry = packed >>> 1;
            if (clientTickCounter <= expiry) {
                return (packed & 1L) == 1L;
            }
        }

        // A spent budget answers visible and caches nothing, so the position is tried again on a
        // later frame.
        if (!consumeRaycastBudget()) {
            // Out of raycasts for this frame: treat as visible
            return false;
        }

        // Probe the upper and lower centre of the block; occluded only if both are blocked
        Vec3 topCenter = new Vec3(targetPos.m_123341_() + 0.5D, targetPos.m_123342_() + 0.78D, targetPos.m_123343_() + 0.5D);
        boolean occluded = isBlockPosObstructed(level, camPos, topCenter, targetPos, cameraEntity);
        // The lower probe runs only if the upper one is blocked, so one clear ray is enough for
        // visible.
        if (occluded) {
            Vec3 lowCenter = new Vec3(targetPos.m_123341_() + 0.5D, targetPos.m_123342_() + 0.25D, targetPos.m_123343_() + 0.5D);
            occluded = isBlockPosObstructed(level, camPos, lowCenter, targetPos, cameraEntity);
        }

        // The low two key bits add 0 to 3 ticks so entries cached on the same tick do not all
        // expire together. Example: tick 1000, expiry 8, low bits 2 gives expiry 1010, encoded as
        // 2021 when occluded.
        long nextExpiry = clientTickCounter + cacheExpiryTicks + (rawPosKey & 0x03L);
        long encoded = (nextExpiry << 1) | (occluded ? 1L : 0L);
        BLOCK_ENTITY_OCCLUSION_CACHE.putExpiring(rawPosKey, encoded, clientTickCounter);

        return occluded;
    }

    /**
     * A ray counts as blocked only when it hits a block whose m_123333_ distance to targetPos is
     * more than 1, so hits at a distance of 0 or 1 by that measure do not count.
     */
    private static boolean isBlockPosObstructed(net.minecraft.world.level.Level level, Vec3 from, Vec3 to,
                                                net.minecraft.core.BlockPos targetPos, Entity context) {
        net.minecraft.world.phys.BlockHitResult hit = level.m_45547_(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.VISUAL, net.minecraft.world.level.ClipContext.Fluid.NONE, context));
        if (hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.BLOCK) {
            return false;
        }
        return hit.m_82425_().m_123333_(targetPos) > 1;
    }

    /**
     * Ceiling for the horizon from the sodiumFamilyLoaded flag and heap size: with it, 6200 MB or
     * less allows 64, otherwise 127; without it, 48 or 64. The result is never below 32, so a
     * request of 16 gives 32, and 64 on a 4096 MB heap without the flag gives 48.
     */
    private static int computeSafeHorizonCeiling(int requestedMax) {
        long maxHeapMb = Runtime.getRuntime().maxMemory() / (1024L * 1024L);
        int hardCap;
        if (sodiumFamilyLoaded) {
            hardCap = maxHeapMb <= 6200L ? 64 : 127;
        } else {
            hardCap = maxHeapMb <= 6200L ? 48 : 64;
        }
        return Math.max(32, Math.min(requestedMax, hardCap));
    }

    /** The chunk count a horizon request is applied at: 2 up to the safe ceiling. */
    private static int clampHorizonChunks(int targetChunks) {
        return Math.max(2, Math.min(targetChunks, computeSafeHorizonCeiling(
                com.ixnovo.config.IxnoVoConfig.MAX_RENDER_DISTANCE_CHUNKS.get())));
    }

    /**
     * Returns true once the work is queued, not once it is applied. The range is widened before
     * the new value is written so the option accepts it.
     */
    public static boolean setClientHorizonChunks(int targetChunks) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91066_ == null) return false;

        int maxAllowed = computeSafeHorizonCeiling(
                com.ixnovo.config.IxnoVoConfig.MAX_RENDER_DISTANCE_CHUNKS.get());
        int clamped = clampHorizonChunks(targetChunks);
        final int unlockMax = Math.max(maxAllowed, clamped);

        runOnClientThread(mc, () -> {
            ensureRenderDistanceUnlocked(unlockMax);
            try {
                OptionInstance<Integer> rd = mc.f_91066_.m_231984_();
                safeSetOption(rd, clamped);
                // Beyond 32 chunks, with auto decoupling on, simulation distance is lowered to at
                // most 6.
                if (com.ixnovo.config.IxnoVoConfig.AUTO_DECOUPLE_SIMULATION_DISTANCE.get() && clamped > 32) {
                    int safeSim = Math.min(6, mc.f_91066_.m_232001_().m_231551_());
                    safeSetOption(mc.f_91066_.m_232001_(), safeSim);
                }
                // After the option change, m_109818_ is called on f_91060_ when that is present.
                if (mc.f_91060_ != null) {
                    mc.f_91060_.m_109818_();
                }
            } catch (Throwable t) {
                IxnoVo.LOGGER.warn("Failed to set extended client render distance: {}", t.toString());
            }
        });
        return true;
    }

    /**
     * Rewrites the option's value range and codec by reflection only when the ceiling differs from
     * the last one applied, then pulls a current value above the ceiling down to it.
     */
    public static void ensureRenderDistanceUnlocked(int maxChunks) {
        int desiredMax = computeSafeHorizonCeiling(maxChunks);
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91066_ == null) return;

        if (unlockedMaxChunks != desiredMax) {
            try {
                OptionInstance<Integer> rd = mc.f_91066_.m_231984_();
                java.lang.reflect.Field rangeField = findField(net.minecraft.client.OptionInstance.class, "f_231476_", "values");
                java.lang.reflect.Field codecField = findField(net.minecraft.client.OptionInstance.class, "f_231477_", "codec");

                net.minecraft.client.OptionInstance.IntRange newRange = new net.minecraft.client.OptionInstance.IntRange(2, desiredMax);
                if (rangeField != null) rangeField.set(rd, newRange);
                if (codecField != null) codecField.set(rd, newRange.m_213664_());

                // Recorded only when no exception occurred, so a failed rewrite is retried on the
                // next call.
                unlockedMaxChunks = desiredMax;
            } catch (Throwable ignored) {
            }
        }
        try {
            int currentRd = mc.f_91066_.m_231984_().m_231551_();
            if (currentRd > desiredMax) {
                safeSetOption(mc.f_91066_.m_231984_(), desiredMax);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Tries each name in order against fields declared on the owner itself, not its superclasses,
     * and returns the first, made accessible; null if none match.
     */
    private static java.lang.reflect.Field findField(Class<?> owner, String... names) {
        for (String name : names) {
            try {
                java.lang.reflect.Field f = owner.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /**
     * Writes only when one of the names resolves; a missing field is silently ignored.
     */
    private static void setFieldByNames(Class<?> owner, Object target, String[] names, Object value) throws Exception {
        java.lang.reflect.Field f = findField(owner, names);
        if (f != null) {
            f.set(target, value);
        }
    }

    /**
     * With the render distance above 32 chunks and auto decoupling on, client simulation distance
     * is capped at 6. With an integrated server present, a task queued on its executor sets the
     * view distance held by the object from m_6846_ to match and caps its simulation distance at
     * 6.
     */
    private static void syncExtendedHorizonSimulationGuard(Minecraft mc) {
        int currentRd = mc.f_91066_.m_231984_().m_231551_();
        if (currentRd <= 32) return;
        if (!com.ixnovo.config.IxnoVoConfig.AUTO_DECOUPLE_SIMULATION_DISTANCE.get()) return;
        if (mc.f_91066_.m_232001_().m_231551_() > 6) {
            safeSetOption(mc.f_91066_.m_232001_(), 6);
        }
        IntegratedServer integrated = mc.m_91092_();
        if (integrated != null) {
            integrated.execute(() -> {
                if (integrated.m_6846_() != null) {
                    if (integrated.m_6846_().m_11312_() != currentRd) {
                        integrated.m_6846_().m_11217_(currentRd);
                    }
                    if (integrated.m_6846_().m_184213_() > 6) {
                        integrated.m_6846_().m_184211_(6);
                    }
                }
            });
        }
    }


    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (com.ixnovo.util.SafeGuard.isTripped("client.onRenderNameTag")) return;
        try {
            onRenderNameTagImpl(event);
        } catch (Throwable t) {
            com.ixnovo.util.SafeGuard.trip("client.onRenderNameTag", t);
        }
    }

    /**
     * Hides name tags by setting the event result to DENY; the camera entity's own tag is never
     * touched.
     */
    private static void onRenderNameTagImpl(RenderNameTagEvent event) {
        if (!com.ixnovo.config.IxnoVoConfig.isLoaded()) return;
        if (!com.ixnovo.config.IxnoVoConfig.ENABLE_NAMETAG_CULLING.get()) return;

        Minecraft mc = Minecraft.m_91087_();
        Entity camera = mc != null ? mc.m_91288_() : null;
        Entity entity = event.getEntity();
        if (camera == null || mc.f_91073_ == null || entity == null || entity == camera) return;

        // Example with config 32: tier 1 caps it at 18, and a governor level of 1 or more gives
        // max(12, 13) = 13 blocks.
        int maxDist = com.ixnovo.config.IxnoVoConfig.MAX_NAMETAG_RENDER_DISTANCE.get();
        if (hardwareTier == TIER_4GB_120FPS && maxDist > 18) {
            maxDist = 18;
        }
        if (governorLevel >= 1) {
            maxDist = Math.max(12, (maxDist * 3) / 4);
        }

        double maxDistSq = maxDist * maxDist;
        double distSq = camera.m_20280_(entity);

        // Player name tags are exempt from the distance limit but can still be hidden by wall
        // occlusion beyond 3 blocks.
        if (!(entity instanceof Player) && distSq > maxDistSq) {
            event.setResult(Event.Result.DENY);
            nameTagsCulledThisSec++;
            return;
        }

        if (!skipWallOcclusion()
                && distSq > 9.0D && !entity.m_142038_() && isEntityOccludedCached(mc.f_91073_, camera, entity)) {
            event.setResult(Event.Result.DENY);
            nameTagsCulledThisSec++;
        }
    }

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (com.ixnovo.util.SafeGuard.isTripped("client.onRenderLivingPre")) return;
        try {
            onRenderLivingPreImpl(event);
        } catch (Throwable t) {
            com.ixnovo.util.SafeGuard.trip("client.onRenderLivingPre", t);
        }
    }

    /**
     * Cancels the living render event for entities that are behind the camera, too far for their
     * category, or hidden by walls, counting each one culled.
     */
    private static void onRenderLivingPreImpl(RenderLivingEvent.Pre<?, ?> event) {
        if (!com.ixnovo.config.IxnoVoConfig.isLoaded()) return;
        if (!com.ixnovo.config.IxnoVoConfig.ENABLE_ENTITY_OCCLUSION_CULLING.get()) return;

        Minecraft mc = Minecraft.m_91087_();
        Entity camera = mc != null ? mc.m_91288_() : null;
        LivingEntity entity = event.getEntity();
        if (camera == null || mc.f_91073_ == null || entity == null || entity == camera || entity.m_9236_() != mc.f_91073_) return;

        // Players, entities for which m_6072_ is false or m_142038_ is true, and the entity
        // returned by camera.m_20202_() are always drawn.
        if (entity instanceof Player || !entity.m_6072_() || entity.m_142038_() || camera.m_20202_() == entity) {
            return;
        }

        double cx = frameCameraValid ? frameCamX : camera.m_20185_();
        double cy = frameCameraValid ? frameCamY : camera.m_20188_();
        double cz = frameCameraValid ? frameCamZ : camera.m_20189_();
        double dx = entity.m_20185_() - cx;
        // Measures to the middle of the body, half of m_20206_ above the entity's y, instead of to
        // its feet.
        double dy = entity.m_20186_() + entity.m_20206_() * 0.5D - cy;
        double dz = entity.m_20189_() - cz;
        double distSq = dx * dx + dy * dy + dz * dz;
        if (distSq <= 6.25D) return;

        if (isBehindCameraPlaneFast(camera, dx, dy, dz, distSq, -1.75D)) {
            event.setCanceled(true);
            entitiesCulledThisSec++;
            return;
        }

        double tierMult = hardwareTier == TIER_4GB_120FPS ? 0.80D : 1.0D;
        double govMult = governorLevel == 2 ? 0.60D : (governorLevel == 1 ? 0.80D : 1.0D);
        double baseScaleMult = tierMult * govMult;

        // The first matching type wins, so an entity that is both Animal and Enemy gets 48.
        // Example on tier 2 with governor 1: the scale is 0.80 and an animal is culled beyond 38.4
        // blocks unless m_8077_ is true.
        double maxCategoryDist = 84.0D * baseScaleMult;
        if (entity instanceof net.minecraft.world.entity.ambient.AmbientCreature
                || entity instanceof net.minecraft.world.entity.animal.WaterAnimal) {
            maxCategoryDist = 24.0D * baseScaleMult;
        } else if (entity instanceof net.minecraft.world.entity.decoration.ArmorStand) {
            maxCategoryDist = 38.0D * baseScaleMult;
        } else if (entity instanceof net.minecraft.world.entity.animal.Animal) {
            maxCategoryDist = 48.0D * baseScaleMult;
        } else if (entity instanceof net.minecraft.world.entity.monster.Enemy) {
            maxCategoryDist = 72.0D * baseScaleMult;
        }

        if (!entity.m_8077_() && distSq > maxCategoryDist * maxCategoryDist) {
            event.setCanceled(true);
            entitiesCulledThisSec++;
            return;
        }

        if (skipWallOcclusion()) return;
        if (distSq > 12.25D && isEntityOccludedCached(mc.f_91073_, camera, entity)) {
            event.setCanceled(true);
            entitiesCulledThisSec++;
        }
    }

    /**
     * Entity version of the occlusion lookup: native first with mode 0 and the entity's box, then
     * the Java cache, then up to two raycasts. The id is widened as unsigned, so keys are never
     * negative.
     */
    private static boolean isEntityOccludedCached(net.minecraft.world.level.Level level, Entity camera, Entity target) {
        long key = target.m_19879_() & 0xFFFFFFFFL;

        if (com.ixnovo.config.IxnoVoConfig.ENABLE_NATIVE_RUST_ENGINE.get()) {
            double cx = frameCameraValid ? frameCamX : camera.m_20185_();
            double cy = frameCameraValid ? frameCamY : camera.m_20188_();
            double cz = frameCameraValid ? frameCamZ : camera.m_20189_();
            var box = target.m_20191_();
            int nativeRes = NativeFastBridge.checkAabbOccluded(key, clientTickCounter, cacheExpiryTicks,
                    cx, cy, cz,
                    box.f_82288_, box.f_82289_, box.f_82290_,
                    box.f_82291_, box.f_82292_, box.f_82293_, 0);
            if (nativeRes >= 0) {
                return nativeRes == 1;
            }
        }

        long packed = ENTITY_OCCLUSION_CACHE.getOrDefault(key, -1L);
        if (packed >= 0L) {
            long expiry = packed >>> 1;
            if (clientTickCounter <= expiry) {
                return (packed & 0x1L) == 1L;
            }
        }

        if (!consumeRaycastBudget()) {
            // Out of raycasts for this frame: treat as visible
            return false;
        }

        // Rays start from the frame snapshot when valid so all checks in one frame share an
        // origin; otherwise from the camera's eye at partial tick 1.0.
        Vec3 camPos = frameCameraValid ? new Vec3(frameCamX, frameCamY, frameCamZ) : camera.m_20299_(1.0F);
        var box = target.m_20191_();
        // The first probe aims 0.1 below the top of the box and the second at its centre; occluded
        // only when both rays are blocked.
        Vec3 topPoint = new Vec3((box.f_82288_ + box.f_82291_) * 0.5D, box.f_82292_ - 0.1D, (box.f_82290_ + box.f_82293_) * 0.5D);
        boolean occluded = isRayBlocked(level, camPos, topPoint, camera);

        if (occluded) {
            Vec3 midPoint = new Vec3((box.f_82288_ + box.f_82291_) * 0.5D, (box.f_82289_ + box.f_82292_) * 0.5D, (box.f_82290_ + box.f_82293_) * 0.5D);
            occluded = isRayBlocked(level, camPos, midPoint, camera);
        }

        // Same jittered expiry and encoding as the block entity cache, keyed by entity id; both
        // caches are cleared on level change so ids from different levels never mix.
        long nextExpiry = clientTickCounter + cacheExpiryTicks + (key & 0x03L);
        long encoded = (nextExpiry << 1) | (occluded ? 1L : 0L);
        ENTITY_OCCLUSION_CACHE.putExpiring(key, encoded, clientTickCounter);

        return occluded;
    }

    /**
     * Unlike isBlockPosObstructed, any block hit counts as blocked.
     */
    private static boolean isRayBlocked(net.minecraft.world.level.Level level, Vec3 from, Vec3 to, Entity contextEntity) {
        net.minecraft.world.phys.BlockHitResult hit = level.m_45547_(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.VISUAL, net.minecraft.world.level.ClipContext.Fluid.NONE, contextEntity));
        return hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK;
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (com.ixnovo.util.SafeGuard.isTripped("client.onRenderFog")) return;
        try {
            onRenderFogImpl(event);
        } catch (Throwable t) {
            com.ixnovo.util.SafeGuard.trip("client.onRenderFog", t);
        }
    }

    /**
     * Pushes terrain fog out for long horizons. It applies only to terrain fog with no fluid fog
     * type, at 32 or more chunks, without either of the two checked effects, and with no fog yield
     * or shader pack.
     */
    private static void onRenderFogImpl(ViewportEvent.RenderFog event) {
        if (!com.ixnovo.config.IxnoVoConfig.isLoaded()) return;
        if (!com.ixnovo.config.IxnoVoConfig.ENHANCE_HORIZON_FOG_CLARITY.get()) return;

        if (event.getMode() != FogRenderer.FogMode.FOG_TERRAIN || event.getType() != FogType.NONE) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91066_ == null || mc.f_91074_ == null) return;

        int rd = mc.f_91066_.m_231984_().m_231551_();
        if (rd < 32) return;

        if (mc.f_91074_.m_21023_(MobEffects.f_19610_) || mc.f_91074_.m_21023_(MobEffects.f_216964_)) return;

        if (com.ixnovo.compat.CompatibilityManager.isYielded("fog") || shaderPackActive) return;

        float currentFar = event.getFarPlaneDistance();
        // Example at 48 chunks: 48 × 16 × 1.12 = 860.16 blocks far, with near at 80% (688.1); a
        // larger existing far distance is kept.
        float extendedFar = Math.max(currentFar, (rd * 16) * 1.12F);
        event.setNearPlaneDistance(extendedFar * 0.80F);
        event.setFarPlaneDistance(extendedFar);
        event.setCanceled(true);
    }

    /**
     * Asks the shader API for its state by reflection; any failure, including the class being
     * absent, counts as no shader pack.
     */
    private static boolean isActiveShaderPackInUse() {
        try {
            Class<?> irisApiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = irisApiClass.getMethod("getInstance").invoke(null);
            Object res = irisApiClass.getMethod("isShaderPackInUse").invoke(instance);
            return res instanceof Boolean && (Boolean) res;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Once per second, feeds the current FPS into a 0.65/0.35 moving average and moves
     * governorLevel. Example: EMA 120 and 60 FPS give 99. Turning the feature off restores
     * baseline options.
     */
    private static void updateAdaptiveFpsGovernor(Minecraft mc) {
        if (!com.ixnovo.config.IxnoVoConfig.ENABLE_ADAPTIVE_FPS_GOVERNOR.get()) {
            if (governorLevel != 0) {
                restoreBaselineOptions(mc);
            }
            return;
        }
        int currentFps = Math.max(1, mc.m_260875_());
        emaFps = emaFps * 0.65D + currentFps * 0.35D;
        int targetMin = com.ixnovo.config.IxnoVoConfig.TARGET_MIN_FPS.get();

        // Auto tuning raises low targets: tier 1 to at least 110, and tiers 3 and 4 to at least
        // 180 only while the option saved as savedVsync elsewhere reads false.
        if (com.ixnovo.config.IxnoVoConfig.AUTO_HARDWARE_TIER_TUNING.get()) {
            if (hardwareTier == TIER_4GB_120FPS && targetMin < 110) {
                targetMin = 110;
            } else if (hardwareTier >= TIER_32GB_500FPS && targetMin < 180 && !mc.f_91066_.m_231817_().m_231551_()) {
                targetMin = 180;
            }
        }

        int desiredLevel = governorLevel;
        // Example with target 110: an EMA below 71.5 jumps to level 2, below 110 to at least 1,
        // above 130 steps down one level, and between 110 and 130 the level holds, so it does not
        // flap around the target.
        if (emaFps < targetMin * 0.65D) {
            desiredLevel = 2;
        } else if (emaFps < targetMin) {
            desiredLevel = Math.max(desiredLevel, 1);
        } else if (emaFps > targetMin + 20 && governorLevel > 0) {
            desiredLevel = Math.max(0, governorLevel - 1);
        }

        if (desiredLevel != governorLevel) {
            applyGovernorLevel(mc, desiredLevel);
        }
    }

    /**
     * Entering from level 0 saves the three options the governor changes, so level 0 can put them
     * back.
     */
    private static void applyGovernorLevel(Minecraft mc, int newLevel) {
        Options opts = mc.f_91066_;
        if (opts == null) return;
        if (governorLevel == 0 && newLevel > 0) {
            if (savedEntityDistanceScaling == null) savedEntityDistanceScaling = opts.m_232018_().m_231551_();
            if (savedParticles == null) savedParticles = opts.m_231929_().m_231551_();
            if (savedEntityShadows == null) savedEntityShadows = opts.m_231818_().m_231551_();
        }
        governorLevel = newLevel;
        if (newLevel == 0) {
            restoreBaselineOptions(mc);
            return;
        }
        double baseScale = savedEntityDistanceScaling != null ? savedEntityDistanceScaling : 1.0D;
        if (newLevel == 1) {
            // The scaling stays between 0.50 and 0.72 and never goes above its saved value: 1.0
            // gives 0.72, 0.6 stays 0.6, and 0.4 becomes 0.5.
            safeSetOption(opts.m_232018_(), Math.max(0.50D, Math.min(baseScale, 0.72D)));
            // Level 1 lowers particles only when the saved value was ALL. Stepping from 2 to 1
            // therefore leaves MINIMAL particles and shadows off in the other cases.
            if (savedParticles == ParticleStatus.ALL) {
                safeSetOption(opts.m_231929_(), ParticleStatus.DECREASED);
            }
        } else if (newLevel == 2) {
            safeSetOption(opts.m_232018_(), Math.max(0.50D, Math.min(baseScale, 0.55D)));
            safeSetOption(opts.m_231929_(), ParticleStatus.MINIMAL);
            safeSetOption(opts.m_231818_(), Boolean.FALSE);
        }
    }

    /**
     * Restores and clears only the governor's three slots; governorLevel becomes 0 even without a
     * client.
     */
    private static void restoreBaselineOptions(Minecraft mc) {
        governorLevel = 0;
        if (mc == null || mc.f_91066_ == null) return;
        if (savedEntityDistanceScaling != null) {
            safeSetOption(mc.f_91066_.m_232018_(), savedEntityDistanceScaling);
            savedEntityDistanceScaling = null;
        }
        if (savedParticles != null) {
            safeSetOption(mc.f_91066_.m_231929_(), savedParticles);
            savedParticles = null;
        }
        if (savedEntityShadows != null) {
            safeSetOption(mc.f_91066_.m_231818_(), savedEntityShadows);
            savedEntityShadows = null;
        }
    }

    /**
     * One-line diagnostic for the hardware command: native backend counters, tier and profile,
     * then the hardware engine's summary.
     */
    public static String getHardwareDiagnosticReport() {
        return "[IxnoVo 5.2.0 Polyglot Diagnostics] Native: " + NativeFastBridge.getBackendLabel()
                + " (NativeRays=" + NativeFastBridge.getNativeRaycastCount()
                + ", NativeHits=" + NativeFastBridge.getNativeCacheHits() + ") | Tier: "
                + getHardwareTierLabel() + " (" + activeBoostProfile + ") | "
                + HardwareUnleashEngine.getHardwareSummaryLine();
    }

    /**
     * Telemetry for the fps command. Without a client, FPS and distances read 0, and the mode
     * shows IDLE-GPU-SAVER while the unfocused cap is active, otherwise the profile with "+GOV"
     * and the level when throttling.
     */
    public static String getClientTelemetrySummary() {
        Minecraft mc = Minecraft.m_91087_();
        int fps = mc != null ? mc.m_260875_() : 0;
        int low = lastOnePercentLowFps > 0 ? lastOnePercentLowFps : fps;
        int rd = (mc != null && mc.f_91066_ != null) ? mc.f_91066_.m_231984_().m_231551_() : 0;
        int sim = (mc != null && mc.f_91066_ != null) ? mc.f_91066_.m_232001_().m_231551_() : 0;
        String mode = unfocusedCapActive ? "IDLE-GPU-SAVER" : (activeBoostProfile + (governorLevel > 0 ? "+GOV" + governorLevel : ""));
        return "FPS: " + fps + " (1% Low: " + low + ", " + formatFrameTimeMs(fps) + ", EMA " + Math.round(emaFps) + ") | Native: "
                + NativeFastBridge.getBackendLabel()
                + " | Tier: " + getHardwareTierLabel() + " [" + mode + "] | Horizon: "
                + rd + "c (Sim: " + sim + "c) | Culled/s: "
                + lastEntitiesCulledPerSec + " Mobs, "
                + lastDecorAndItemsCulledPerSec + " Frames/Drops, "
                + lastBlockEntitiesCulledPerSec + " BlockEntities, "
                + lastNameTagsCulledPerSec + " Tags, "
                + lastParticlesTrimmedPerSec + " StormParticles | Sodium: "
                + (sodiumFamilyLoaded ? "SYNERGY" : "STANDALONE");
    }
}
