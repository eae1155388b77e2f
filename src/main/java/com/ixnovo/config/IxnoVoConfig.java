/*
 * Declares the mod's Forge configuration schema in one static initializer. It groups values into
 * named sections with defaults, inclusive ranges and element validators, and exposes each as a
 * public static handle that other code reads with get(). When Forge fires a loading or reloading
 * event for this SPEC, rebuildCaches forwards the compatibility auto-fix flag to
 * CompatibilityManager. It also parses the protected-item and exempt-entity ID lists into
 * unmodifiable ResourceLocation sets held in volatile fields. isItemProtectedByConfig and
 * isEntityExemptByConfig resolve a registry key and test it against those sets, building them on
 * first use if no event has run yet.
 */
package com.ixnovo.config;

import com.ixnovo.compat.CompatibilityManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class IxnoVoConfig {
    /**
     * Assigned only at the last statement of the static block, after every value below has been
     * defined on the builder; the event handlers and isLoaded compare against this exact instance.
     */
    public static final ForgeConfigSpec SPEC;

    // General & Language Localization
    public static final ForgeConfigSpec.ConfigValue<String> SERVER_LANGUAGE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_COMMANDS;

    // Hyper-FPS, BlockEntity Culling, Unfocused FPS Saver & 128-Chunk Horizon
    public static final ForgeConfigSpec.BooleanValue ENABLE_EXTENDED_HORIZON;
    public static final ForgeConfigSpec.IntValue MAX_RENDER_DISTANCE_CHUNKS;
    public static final ForgeConfigSpec.BooleanValue AUTO_DECOUPLE_SIMULATION_DISTANCE;
    public static final ForgeConfigSpec.BooleanValue ENHANCE_HORIZON_FOG_CLARITY;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ENTITY_OCCLUSION_CULLING;
    public static final ForgeConfigSpec.BooleanValue ENABLE_BLOCK_ENTITY_CULLING;
    public static final ForgeConfigSpec.IntValue MAX_BLOCK_ENTITY_RENDER_DISTANCE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_NAMETAG_CULLING;
    public static final ForgeConfigSpec.IntValue MAX_NAMETAG_RENDER_DISTANCE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ADAPTIVE_FPS_GOVERNOR;
    public static final ForgeConfigSpec.IntValue TARGET_MIN_FPS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_UNFOCUSED_FPS_SAVER;
    public static final ForgeConfigSpec.IntValue UNFOCUSED_FPS_LIMIT;
    public static final ForgeConfigSpec.BooleanValue AUTO_HARDWARE_TIER_TUNING;
    public static final ForgeConfigSpec.BooleanValue ASYNC_CHUNK_UPDATES_BOOST;
    public static final ForgeConfigSpec.BooleanValue SHOW_LIVE_FPS_HUD;

    // Decoration, Item Frame & Ground Item Culling
    public static final ForgeConfigSpec.BooleanValue ENABLE_DECORATION_AND_ITEM_CULLING;

    // Hardware & Netty Turbo
    public static final ForgeConfigSpec.BooleanValue ENABLE_HARDWARE_AND_NETTY_TURBO;

    // Particle Storm Guard & Raycast Budget Pacer
    public static final ForgeConfigSpec.BooleanValue ENABLE_PARTICLE_STORM_GUARD;
    public static final ForgeConfigSpec.IntValue MAX_PARTICLES_PER_LAYER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ULTRA_RAYCAST_BUDGET;

    // Auto FPS Unlock & Native Accelerator
    public static final ForgeConfigSpec.BooleanValue ENABLE_AUTO_FPS_UNLOCK;
    public static final ForgeConfigSpec.BooleanValue ENABLE_NATIVE_RUST_ENGINE;

    // Compatibility auto-fixes (auto-disable overlapping features when another mod owns them)
    public static final ForgeConfigSpec.BooleanValue ENABLE_COMPAT_AUTO_FIXES;
    public static final ForgeConfigSpec.BooleanValue SHOW_CONFLICT_WARNINGS;

    // Render & Client Tick Micro-Optimizations
    public static final ForgeConfigSpec.BooleanValue ENABLE_PARTICLE_AND_CLIENT_TICK_TURBO;
    public static final ForgeConfigSpec.BooleanValue ENABLE_MINIMIZED_GPU_BYPASS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_LEAF_FACE_CULLING;
    public static final ForgeConfigSpec.BooleanValue ENABLE_TRANSLUCENT_FACE_CULLING;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SMART_MICRO_LOD;
    public static final ForgeConfigSpec.IntValue MAX_SIGN_TEXT_RENDER_DISTANCE;
    public static final ForgeConfigSpec.IntValue MAX_ENTITY_SHADOW_DISTANCE;

    // Distant Mob AI Throttling & Smart Memory Optimizer
    public static final ForgeConfigSpec.BooleanValue ENABLE_DISTANT_AI_THROTTLING;
    public static final ForgeConfigSpec.IntValue AI_THROTTLE_START_DISTANCE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SMART_MEMORY_TRIMMER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_BIOME_FAST_CACHE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_RECIPE_FAST_CACHE;

    // Timed Ground Item Sweep
    public static final ForgeConfigSpec.BooleanValue ENABLE_AUTO_SWEEP;
    public static final ForgeConfigSpec.IntValue SWEEP_INTERVAL_SECONDS;
    public static final ForgeConfigSpec.IntValue MIN_ITEM_AGE_SECONDS;
    /**
     * Elements must be Integers greater than zero to pass validation, so callers iterating the
     * countdown list receive values such as the default 30 then 10.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> WARNING_TIMES_SECONDS;
    public static final ForgeConfigSpec.BooleanValue BROADCAST_WARNINGS;
    public static final ForgeConfigSpec.BooleanValue BROADCAST_CLEAR_SUMMARY;
    public static final ForgeConfigSpec.ConfigValue<String> WARNING_MESSAGE_FORMAT;
    public static final ForgeConfigSpec.ConfigValue<String> CLEAR_MESSAGE_FORMAT;
    public static final ForgeConfigSpec.BooleanValue PROTECT_NAMED_ITEMS;
    public static final ForgeConfigSpec.BooleanValue PROTECT_RARE_ITEMS;
    public static final ForgeConfigSpec.BooleanValue PROTECT_UNCOMMON_ITEMS;
    public static final ForgeConfigSpec.BooleanValue PROTECT_DIAMOND_AND_NETHERITE;
    /**
     * isItemProtectedByConfig does not read this raw list; it tests against the trimmed,
     * lower-cased copy in cachedProtectedItems, which rebuildCaches derives from here.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> PROTECTED_ITEMS_LIST;

    // Wall-Safe Item & XP Orb Clumping
    public static final ForgeConfigSpec.BooleanValue ENABLE_ITEM_CLUMPING;
    public static final ForgeConfigSpec.BooleanValue ENABLE_XP_CLUMPING;
    public static final ForgeConfigSpec.IntValue CLUMP_INTERVAL_TICKS;
    public static final ForgeConfigSpec.DoubleValue CLUMP_RADIUS;
    public static final ForgeConfigSpec.BooleanValue REQUIRE_LINE_OF_SIGHT;

    // Per-Chunk Entity Limiter
    public static final ForgeConfigSpec.BooleanValue ENABLE_CHUNK_LIMITER;
    public static final ForgeConfigSpec.IntValue MAX_ENTITIES_PER_CHUNK;
    public static final ForgeConfigSpec.BooleanValue CHECK_ON_ENTITY_JOIN;
    public static final ForgeConfigSpec.IntValue CHUNK_CHECK_INTERVAL_TICKS;
    public static final ForgeConfigSpec.BooleanValue SEPARATE_MONSTER_AND_ANIMAL_LIMITS;
    public static final ForgeConfigSpec.BooleanValue CULL_NEWEST_FIRST;
    public static final ForgeConfigSpec.BooleanValue PROTECT_PERSISTENT_MOBS;
    /**
     * isEntityExemptByConfig tests against the normalized copy in cachedExemptEntities rather than
     * these raw strings.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EXEMPT_ENTITIES_LIST;

    // Admin Commands
    public static final ForgeConfigSpec.IntValue COMMAND_PERMISSION_LEVEL;

    // Parsed ID sets cached for fast runtime checks
    private static volatile Set<ResourceLocation> cachedProtectedItems = null;
    /**
     * Like cachedProtectedItems above, this stays null until rebuildCaches first runs. Each is
     * replaced whole by a new unmodifiable set rather than mutated, and volatile makes a
     * replacement visible to threads reading through the lookup methods.
     */
    private static volatile Set<ResourceLocation> cachedExemptEntities = null;

    static {
        // One builder accumulates every section. Each push opens a named section, so later define
        // calls get paths such as general.serverLanguage, and the matching pop closes it. Every
        // push must be popped before build, or later sections would nest inside the open one.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.comment("IxnoVo - General & Server-Side Localization").push("general");

        // The validator accepts en_us or ar_sa in any letter case, so a stored value such as EN_US
        // passes unchanged and readers must compare it case-insensitively; any other string, or a
        // non-String value, is rejected.
        SERVER_LANGUAGE = builder.comment("Server-side language ('en_us' or 'ar_sa'). Works without client installation.")
                .define("serverLanguage", "en_us", obj -> {
                    if (obj instanceof String) {
                        String val = (String) obj;
                        return val.equalsIgnoreCase("en_us") || val.equalsIgnoreCase("ar_sa");
                    }
                    return false;
                });

        ENABLE_COMMANDS = builder.comment("Register optional /fv and /fvc chat commands. Disabled by default so IxnoVo adds zero commands/blocks/items and uses only the Options / Video Settings GUI.")
                .define("enableCommands", false);

        builder.pop();

        builder.comment("IxnoVo - Hyper-FPS Client, BlockEntity Culling, Unfocused Saver & 128-Chunk Horizon (100% Conflict-Free with Sodium/Embeddium/Iris)")
                .push("hyper_fps_and_horizon");

        ENABLE_EXTENDED_HORIZON = builder.comment("Unlock Video Settings Render Distance slider beyond 32 up to maxRenderDistanceChunks (Default: 128) and enable /ixnovo viewdistance <2..256>.")
                .define("enableExtendedHorizon", true);

        // defineInRange bounds are inclusive: 32 through 256 chunks are accepted, while a value
        // such as 300 or 16 falls outside the range.
        MAX_RENDER_DISTANCE_CHUNKS = builder.comment("Maximum unlocked Render Distance & View Distance in chunks (Default: 128 chunks).")
                .defineInRange("maxRenderDistanceChunks", 128, 32, 256);

        AUTO_DECOUPLE_SIMULATION_DISTANCE = builder.comment("Automatically lock simulationDistance <= 6 chunks whenever render/view distance exceeds 32 chunks so 100+ chunk horizons never hurt TPS or CPU frame times.")
                .define("autoDecoupleSimulationDistance", true);

        ENHANCE_HORIZON_FOG_CLARITY = builder.comment("Push back gray terrain fog at high chunk distances (>= 32 chunks) for crystal-clear vistas. Yields automatically when Iris/Oculus shaders are active.")
                .define("enhanceHorizonFogClarity", true);

        ENABLE_ENTITY_OCCLUSION_CULLING = builder.comment("Skip rendering living entities hidden behind solid walls (cached 2-ray check) or beyond tiered ambient/passive/hostile sight ranges. Yields wall check automatically if EntityCulling is installed.")
                .define("enableEntityOcclusionCulling", true);

        ENABLE_BLOCK_ENTITY_CULLING = builder.comment("Zero-Mixin BlockEntity wall-occlusion & distance culler for Chests, Signs, Shulker Boxes, Skulls, Banners, Beds, Campfires & Modded Machines (preserves offscreen Beacons).")
                .define("enableBlockEntityCulling", true);

        // Accepts 16 to 128 blocks; the default 48 sits below the 64 the description quotes.
        MAX_BLOCK_ENTITY_RENDER_DISTANCE = builder.comment("Maximum render distance in blocks for standard non-beacon BlockEntities (Default: 48 blocks; vanilla is 64).")
                .defineInRange("maxBlockEntityRenderDistance", 48, 16, 128);

        ENABLE_NAMETAG_CULLING = builder.comment("Skip expensive multi-pass translucent NameTag rendering for occluded entities or entities beyond maxNameTagRenderDistance.")
                .define("enableNameTagCulling", true);

        MAX_NAMETAG_RENDER_DISTANCE = builder.comment("Maximum distance in blocks at which non-player entity NameTags are rendered (Default: 24 blocks).")
                .defineInRange("maxNameTagRenderDistance", 24, 8, 128);

        ENABLE_ADAPTIVE_FPS_GOVERNOR = builder.comment("Real-time client frame-time stabilizer: dynamically scales entity distance, particles, and shadows in memory when FPS dips below targetMinFps, restoring user settings once FPS recovers.")
                .define("enableAdaptiveFpsGovernor", true);

        // Accepts 30 to 360 FPS inclusive, with 90 as the default.
        TARGET_MIN_FPS = builder.comment("Target minimum FPS threshold for the Adaptive FPS Governor (Default: 90 FPS).")
                .defineInRange("targetMinFps", 90, 30, 360);

        ENABLE_UNFOCUSED_FPS_SAVER = builder.comment("Automatically reduce background FPS to unfocusedFpsLimit when the Minecraft window is unfocused/alt-tabbed (saves ~90% GPU/CPU power; yields automatically if DynamicFPS is installed).")
                .define("enableUnfocusedFpsSaver", true);

        // Accepts 5 to 60 FPS; default 15.
        UNFOCUSED_FPS_LIMIT = builder.comment("Target background FPS cap when the game window is unfocused (Default: 15 FPS).")
                .defineInRange("unfocusedFpsLimit", 15, 5, 60);

        AUTO_HARDWARE_TIER_TUNING = builder.comment("Automatically detect system RAM/CPU tier (4GB RAM -> 120+ FPS Low-Churn Profile | 8-16GB -> 240+ FPS Balanced | 32GB+ -> 500+ FPS Ultra Cache Profile) and tune occlusion caches & async chunk meshing.")
                .define("autoHardwareTierTuning", true);

        ASYNC_CHUNK_UPDATES_BOOST = builder.comment("Eliminate main-thread chunk-rebuild stalls by switching PrioritizeChunkUpdates to fully asynchronous threaded mode (NONE). Huge boost toward 120-500+ FPS!")
                .define("asyncChunkUpdatesBoost", true);

        SHOW_LIVE_FPS_HUD = builder.comment("Show the featherweight IxnoVo live FPS & 1% Low overlay badge in the top-left corner (can also be toggled anytime with /fv hud).")
                .define("showLiveFpsHud", false);

        ENABLE_DECORATION_AND_ITEM_CULLING = builder.comment("Zero-Mixin distance, back-camera & L1-cached wall-occlusion culling for Item Frames, Glow Item Frames, Ground Items, XP Orbs, Minecarts, Boats, Paintings & Display Entities (massive FPS boost in storage halls & farms; preserves Map walls!).")
                .define("enableDecorationAndItemCulling", true);

        ENABLE_HARDWARE_AND_NETTY_TURBO = builder.comment("Unleash full PC hardware potential: Asynchronous HotSpot C2 JIT native compilation pre-warmer, OS Render/Server main-thread priority pinning, GLFW 0-latency swap enforcement, and Netty TCP_NODELAY + 512KB socket buffer acceleration.")
                .define("enableHardwareAndNettyTurbo", true);

        ENABLE_PARTICLE_STORM_GUARD = builder.comment("Zero-Mixin Ultra Particle Storm Guard: smoothly retires oldest excess particles via Particle.remove() when TNT/Wither/weather floods exceed maxParticlesPerLayer (vanilla allows 16,384 per layer = 80,000+ particles!). Yields automatically if ParticleCore is installed.")
                .define("enableParticleStormGuard", true);

        // The upper bound 16384 equals the vanilla figure in the description, so the largest
        // allowed setting imposes no cap below that figure; the lower bound is 64.
        MAX_PARTICLES_PER_LAYER = builder.comment("Maximum active particles per render sheet before oldest excess particles are smoothly retired (Default: 550; Vanilla is 16384).")
                .defineInRange("maxParticlesPerLayer", 550, 64, 16384);

        ENABLE_ULTRA_RAYCAST_BUDGET = builder.comment("Ultra Frame-Time Pacer: caps uncached fallback voxel raycasts per render frame to guarantee rock-solid 1% Low FPS with zero teleport stutters.")
                .define("enableUltraRaycastBudget", true);

        ENABLE_AUTO_FPS_UNLOCK = builder.comment("Automatically unlock high FPS out-of-the-box (disables 60Hz VSync cap, raises default 120 FPS limit to Unlimited 260, disables heavy Entity Shadows, sets Biome Blend <= 1, Fast Clouds, and Threaded Chunk Updates). Restores your original settings if disabled.")
                .define("enableAutoFpsUnlock", true);

        ENABLE_NATIVE_RUST_ENGINE = builder.comment("Enable the Polyglot Native Rust + C++20 AVX2 SIMD + x86-64 Assembly 3D Voxel BitGrid DDA occlusion & frame-stats accelerator (uses off-heap Java BitGrid mirror on unsupported OS/CPUs).")
                .define("enableNativeRustEngine", true);

        ENABLE_COMPAT_AUTO_FIXES = builder.comment("When another mod already handles something (Entity Culling, Dynamic FPS, Clumps, Krypton, Distant Horizons, Immersive Portals, Valkyrien Skies, shaders...), IxnoVo switches its own overlapping feature off automatically.")
                .define("enableCompatibilityAutoFixes", true);

        SHOW_CONFLICT_WARNINGS = builder.comment("Show a notification on the title screen when known mod conflicts are detected. Full report: Options -> IxnoVo -> Compatibility, or logs/ixnovo-compatibility.txt.")
                .define("showConflictWarnings", true);

        ENABLE_PARTICLE_AND_CLIENT_TICK_TURBO = builder.comment("Drop far or hidden vanilla particles at spawn, skip their hidden quads, and throttle client ticks of hidden distant entities.")
                .define("enableParticleAndClientTickTurbo", true);

        ENABLE_MINIMIZED_GPU_BYPASS = builder.comment("Skip rendering the world entirely while the game window is minimized (needs enableUnfocusedFpsSaver).")
                .define("enableMinimizedGpuBypass", true);

        ENABLE_LEAF_FACE_CULLING = builder.comment("Cull the hidden faces between adjacent leaf blocks.")
                .define("enableLeafFaceCulling", true);

        ENABLE_TRANSLUCENT_FACE_CULLING = builder.comment("Cull the hidden side and bottom faces of stacked carpets and snow layers.")
                .define("enableTranslucentFaceCulling", true);

        ENABLE_SMART_MICRO_LOD = builder.comment("Skip small far details: sign text, enchanting table books, entity shadows and burning flames beyond their distances.")
                .define("enableSmartMicroLod", true);

        // Bounded to 8..64 blocks.
        MAX_SIGN_TEXT_RENDER_DISTANCE = builder.comment("Maximum distance in blocks at which sign text and enchanting table books are rendered (Default: 16 blocks).")
                .defineInRange("maxSignTextRenderDistance", 16, 8, 64);

        // Bounded to 8..64 blocks.
        MAX_ENTITY_SHADOW_DISTANCE = builder.comment("Maximum distance in blocks at which non-player entity shadows are rendered (Default: 32 blocks).")
                .defineInRange("maxEntityShadowDistance", 32, 8, 64);

        // Closes hyper_fps_and_horizon. Everything from ENABLE_DECORATION_AND_ITEM_CULLING through
        // MAX_ENTITY_SHADOW_DISTANCE was defined before this pop, so those values live in that
        // section despite their separate field groupings above.
        builder.pop();

        builder.comment("IxnoVo - Dynamic Activation of Brains (Distant Mob AI Throttler) & Smart Memory Optimizer")
                .push("ai_and_memory_optimizer");

        ENABLE_DISTANT_AI_THROTTLING = builder.comment("Safely throttle AI ticks (2x at 32-64m, 4x beyond 64m) on idle, grounded, non-combat, non-boss, non-tamed mobs far from players without mutating NBT. Yields automatically if ItShallNotTick/DoesPotatoTick is installed.")
                .define("enableDistantAiThrottling", true);

        // Accepts 16 to 128 blocks from the nearest player; default 32.
        AI_THROTTLE_START_DISTANCE = builder.comment("Distance in blocks from the nearest player beyond which idle mob AI ticks begin throttling (Default: 32 blocks).")
                .defineInRange("aiThrottleStartDistance", 32, 16, 128);

        ENABLE_SMART_MEMORY_TRIMMER = builder.comment("Periodically trim internal spatial/occlusion caches and track heap allocation health without ever triggering stop-the-world System.gc() freezes.")
                .define("enableSmartMemoryTrimmer", true);

        ENABLE_BIOME_FAST_CACHE = builder.comment("Cache biome lookups per position for a short window so repeated lookups skip the noise sampling. Yields automatically if Lithium/Canary/Radium/Noisium is installed.")
                .define("enableBiomeFastCache", true);

        ENABLE_RECIPE_FAST_CACHE = builder.comment("Cache crafting and smelting recipe lookups by input, cleared on every recipe reload. Yields automatically if FastSuite/FastFurnace/FastBench is installed.")
                .define("enableRecipeFastCache", true);

        // Closes ai_and_memory_optimizer, which holds the throttling, memory trimmer and both
        // fast-cache flags.
        builder.pop();

        builder.comment("IxnoVo - Loot-Safe Timed Ground Item Sweep").push("ground_item_sweep");

        ENABLE_AUTO_SWEEP = builder.comment("Enable automatic timed ground item sweeps.")
                .define("enableAutoSweep", true);

        // Accepts 30 seconds up to 86400 seconds (one day); default 600.
        SWEEP_INTERVAL_SECONDS = builder.comment("Time in seconds between automatic ground item sweeps (Default: 600 = 10 minutes).")
                .defineInRange("sweepIntervalSeconds", 600, 30, 86400);

        // The lower bound 0 is inclusive, and the upper bound is 3600 seconds (one hour).
        MIN_ITEM_AGE_SECONDS = builder.comment("Minimum age in seconds an item must sit on the ground before it can be swept (Default: 45s — protects fresh player death drops!).")
                .defineInRange("minItemAgeSeconds", 45, 0, 3600);

        // Each element must be an Integer greater than zero, so a list such as [30, 0] fails on
        // its 0 entry.
        WARNING_TIMES_SECONDS = builder.comment("Countdown seconds before a sweep when chat warnings are broadcast.")
                .defineList("warningTimesSeconds", Arrays.asList(30, 10), obj -> obj instanceof Integer && (Integer) obj > 0);

        BROADCAST_WARNINGS = builder.comment("Broadcast chat warnings before clearing ground items.")
                .define("broadcastWarnings", true);

        BROADCAST_CLEAR_SUMMARY = builder.comment("Broadcast summary message after clearing ground items.")
                .define("broadcastClearSummary", true);

        // The default text hard-codes 45s to match the default minItemAgeSeconds; changing that
        // age leaves this string as it is.
        WARNING_MESSAGE_FORMAT = builder.comment("Chat warning message format. Supports & color codes and {seconds} placeholder.")
                .define("warningMessageFormat", "&6[IxnoVo] &eClearing unprotected ground items in &c{seconds} &eseconds! &7(Death drops <45s, Shulkers & Named gear are safe)");

        CLEAR_MESSAGE_FORMAT = builder.comment("Chat summary message after a sweep. Placeholders: {removed_entities}, {removed_items}, {spared_items}.")
                .define("clearMessageFormat", "&6[IxnoVo] &aCleared &f{removed_entities} &aitem stacks (&f{removed_items} &aitems). &7Spared &b{spared_items} &7protected/recent stacks.");

        PROTECT_NAMED_ITEMS = builder.comment("Never clear items that have a custom display name.")
                .define("protectNamedItems", true);

        PROTECT_RARE_ITEMS = builder.comment("Never clear enchanted items or RARE/EPIC rarity items (Default: false for heavy modpack compatibility).")
                .define("protectRareItems", false);

        PROTECT_UNCOMMON_ITEMS = builder.comment("Never clear items with UNCOMMON rarity.")
                .define("protectUncommonItems", false);

        PROTECT_DIAMOND_AND_NETHERITE = builder.comment("Never clear Diamond or Netherite gear, tools, weapons, or armor.")
                .define("protectDiamondAndNetherite", true);

        // Each entry must survive parseResourceLocation, so blank strings and strings that fail
        // ResourceLocation.m_135830_ after trimming and lower-casing are rejected. An entry like '
        // Minecraft:Elytra ' passes and is stored as written, then normalized when the cache is
        // built.
        PROTECTED_ITEMS_LIST = builder.comment("Additional item registry IDs that should never be cleared.")
                .defineList("protectedItems", Arrays.asList(
                        "minecraft:diamond", "minecraft:diamond_block", "minecraft:netherite_ingot", "minecraft:netherite_block",
                        "minecraft:ancient_debris", "minecraft:elytra", "minecraft:totem_of_undying",
                        "minecraft:nether_star", "minecraft:beacon", "minecraft:dragon_egg",
                        "minecraft:enchanted_golden_apple", "minecraft:trident", "minecraft:heart_of_the_sea", "minecraft:conduit"
                ), obj -> obj instanceof String && parseResourceLocation((String) obj) != null);

        builder.pop();

        builder.comment("IxnoVo - Wall-Safe Item & XP Orb Clumping").push("smart_clumping");

        ENABLE_ITEM_CLUMPING = builder.comment("Merge nearby identical ItemEntities to cut entity render & tick overhead.")
                .define("enableItemClumping", true);

        ENABLE_XP_CLUMPING = builder.comment("Merge nearby ExperienceOrbs into consolidated orbs.")
                .define("enableXpClumping", true);

        // Accepts 5 to 1200 server ticks; at the 20 ticks per second implied by the description
        // (40 = 2 seconds), that is 0.25 s to 60 s.
        CLUMP_INTERVAL_TICKS = builder.comment("Interval in server ticks between clumping passes (Default: 40 = 2 seconds).")
                .defineInRange("clumpIntervalTicks", 40, 5, 1200);

        // A DoubleValue range, so fractional radii from 0.5 to 16.0 blocks are accepted; default
        // 1.5.
        CLUMP_RADIUS = builder.comment("Radius in blocks within which nearby items and XP orbs merge (Default: 1.5 blocks).")
                .defineInRange("clumpRadius", 1.5, 0.5, 16.0);

        REQUIRE_LINE_OF_SIGHT = builder.comment("Require unobstructed block line-of-sight before merging so items never phase through walls in redstone sorters.")
                .define("requireLineOfSight", true);

        builder.pop();

        builder.comment("IxnoVo - Per-Chunk Entity Limiter").push("chunk_entity_limiter");

        ENABLE_CHUNK_LIMITER = builder.comment("Enable per-chunk entity limiting to prevent mob grinders and overcrowded farms from degrading TPS & FPS.")
                .define("enableChunkLimiter", true);

        // Accepts 5 to 1000 entities per chunk; default 35.
        MAX_ENTITIES_PER_CHUNK = builder.comment("Maximum number of regulated entities allowed in a single chunk (Default: 35).")
                .defineInRange("maxEntitiesPerChunk", 35, 5, 1000);

        CHECK_ON_ENTITY_JOIN = builder.comment("Queue a chunk entity limit check whenever a monster or farm animal spawns/joins a chunk.")
                .define("checkOnEntityJoin", true);

        // Accepts 20 to 12000 ticks, that is 1 s to 600 s at 20 ticks per second; default 200.
        CHUNK_CHECK_INTERVAL_TICKS = builder.comment("Interval in server ticks between active-chunk entity limit sweeps (Default: 200 = 10 seconds).")
                .defineInRange("chunkCheckIntervalTicks", 200, 20, 12000);

        SEPARATE_MONSTER_AND_ANIMAL_LIMITS = builder.comment("Give monsters and farm animals separate per-chunk allowances.")
                .define("separateMonsterAndAnimalLimits", true);

        CULL_NEWEST_FIRST = builder.comment("Remove newest excess entities first so adult breeding pairs in farms are preserved.")
                .define("cullNewestFirst", true);

        PROTECT_PERSISTENT_MOBS = builder.comment("Never cull mobs with PersistenceRequired.")
                .define("protectPersistentMobs", true);

        // Uses the same parseResourceLocation validator as protectedItems, so entries follow the
        // same trimming and lower-casing rule.
        EXEMPT_ENTITIES_LIST = builder.comment("Entity type registry IDs exempt from chunk limiting.")
                .defineList("exemptEntities", Arrays.asList(
                        "minecraft:villager", "minecraft:wandering_trader", "minecraft:iron_golem",
                        "minecraft:snow_golem", "minecraft:allay", "minecraft:ender_dragon",
                        "minecraft:wither", "minecraft:warden", "minecraft:elder_guardian"
                ), obj -> obj instanceof String && parseResourceLocation((String) obj) != null);

        builder.pop();

        builder.comment("IxnoVo - Admin Commands").push("commands");

        // Accepts permission levels 0 to 4 inclusive; default 2.
        COMMAND_PERMISSION_LEVEL = builder.comment("Required permission level to use /ixnovo (/fv) commands (Default: 2 = Server Operator).")
                .defineInRange("commandPermissionLevel", 2, 0, 4);

        builder.pop();

        // Freezes every definition into SPEC. This must stay the final step so that no value is
        // defined after the spec is built.
        SPEC = builder.build();
    }

    /**
     * The class holds only static state and is never instantiated.
     */
    private IxnoVoConfig() {}

    /**
     * Runs when Forge loads a config file, provided this class is subscribed to the bus that
     * carries ModConfigEvent.
     */
    @SubscribeEvent
    public static void onConfigLoading(final ModConfigEvent.Loading event) {
        // The identity comparison skips events for any other config spec, so only loading this
        // spec rebuilds the parsed sets.
        if (event.getConfig().getSpec() == SPEC) {
            rebuildCaches();
        }
    }

    /**
     * Applies the same filter on reload. Edits to protectedItems or exemptEntities in the file
     * take effect because the cached sets are replaced from the new lists.
     */
    @SubscribeEvent
    public static void onConfigReloading(final ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == SPEC) {
            rebuildCaches();
        }
    }

    /**
     * Also called lazily by isItemProtectedByConfig and isEntityExemptByConfig whenever their
     * cache is still null.
     */
    public static void rebuildCaches() {
        // Forwards the auto-fix flag first. Any Throwable from reading it or from
        // CompatibilityManager is swallowed, so the set rebuild below still runs.
        try { CompatibilityManager.setAutoFixEnabled(ENABLE_COMPAT_AUTO_FIXES.get()); } catch (Throwable ignored) {}
        // Builds into a fresh local set and publishes it only once complete, so readers see either
        // the old set or the finished new one. Duplicates, including entries differing only in
        // case or surrounding spaces, collapse into one ResourceLocation.
        Set<ResourceLocation> items = new HashSet<>();
        // Entries that parseResourceLocation turns into null are dropped one by one rather than
        // failing the whole rebuild.
        for (String s : PROTECTED_ITEMS_LIST.get()) {
            ResourceLocation loc = parseResourceLocation(s);
            if (loc != null) {
                items.add(loc);
            }
        }
        // Wrapped as unmodifiable so code that obtains the set cannot alter the shared cache.
        cachedProtectedItems = Collections.unmodifiableSet(items);

        // Repeats the same parse, filter and publish steps for the exempt entity IDs.
        Set<ResourceLocation> entities = new HashSet<>();
        for (String s : EXEMPT_ENTITIES_LIST.get()) {
            ResourceLocation loc = parseResourceLocation(s);
            if (loc != null) {
                entities.add(loc);
            }
        }
        cachedExemptEntities = Collections.unmodifiableSet(entities);

        // Repeats the forward only when isLoaded reports the spec loaded, again ignoring any
        // Throwable.
        try { if (isLoaded()) CompatibilityManager.setAutoFixEnabled(ENABLE_COMPAT_AUTO_FIXES.get()); } catch (Throwable ignored) {}
    }

    /**
     * Returns false while SPEC is still unassigned or before Forge has loaded a file into it.
     */
    public static boolean isLoaded() {
        return SPEC != null && SPEC.isLoaded();
    }

    /**
     * Shared by the list validators and rebuildCaches, so an entry accepted in the file is parsed
     * the same way at lookup time.
     */
    private static ResourceLocation parseResourceLocation(String raw) {
        // Null, empty and whitespace-only input return null, so no blank ID ever enters a cache.
        if (raw == null || raw.trim().isEmpty()) return null;
        // Uses Locale.ROOT so the result does not depend on the JVM default locale; for example '
        // Minecraft:Diamond ' becomes 'minecraft:diamond'.
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        // Strings for which ResourceLocation.m_135830_ returns false yield null and never reach
        // the constructor below.
        if (!ResourceLocation.m_135830_(normalized)) return null;
        return new ResourceLocation(normalized);
    }

    /**
     * With the default list, the item registered as minecraft:diamond returns true and any item
     * absent from the list returns false.
     */
    public static boolean isItemProtectedByConfig(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        // An item with no registry key is treated as unprotected.
        if (key == null) return false;
        // Reads the volatile field once into a local, so the null check and the contains call use
        // the same set even if a reload swaps the field in between.
        Set<ResourceLocation> set = cachedProtectedItems;
        // If no load event has built the cache yet, this builds it now; if the field is still null
        // afterwards, the method returns false.
        if (set == null) {
            rebuildCaches();
            set = cachedProtectedItems;
        }
        // Membership is tested by ResourceLocation equality against the normalized IDs.
        return set != null && set.contains(key);
    }

    /**
     * Entity-type counterpart of isItemProtectedByConfig, using the same key lookup, single
     * volatile read and lazy rebuild. With the default list, minecraft:villager is exempt.
     */
    public static boolean isEntityExemptByConfig(EntityType<?> entityType) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entityType);
        // An entity type with no registry key is treated as not exempt.
        if (key == null) return false;
        Set<ResourceLocation> set = cachedExemptEntities;
        if (set == null) {
            rebuildCaches();
            set = cachedExemptEntities;
        }
        // Returns false if the cache is still null after the lazy rebuild.
        return set != null && set.contains(key);
    }
}
