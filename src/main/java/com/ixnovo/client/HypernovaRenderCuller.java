/*
 * Decides for client render and tick hooks whether work can be skipped. The checks cover entities,
 * block entities, particles, clouds, leaf and layer faces, sign text, enchanting books, shadows,
 * flames, the vignette and rendering while minimized, plus a packed-light cache. Most checks
 * return "don't skip" when the config isn't loaded, the feature is off, a CompatibilityManager key
 * is yielded, a SafeGuard key is tripped, or an exception trips that key. Entity render decisions
 * feed a slot-hashed visibility tracker through evaluateEntityPreFrustum and
 * recordEntityPostFrustum. shouldSkipClientEntityTick reads that tracker through
 * isConfirmedHidden, so a tick can only be frozen after recent render evaluations of the same id.
 */
package com.ixnovo.client;

import com.ixnovo.compat.CompatibilityManager;
import com.ixnovo.config.IxnoVoConfig;
import com.ixnovo.nativecore.NativeFastBridge;
import com.ixnovo.polyglot.GoCompiledEngine;
import com.ixnovo.util.SafeGuard;

import java.util.Arrays;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

public final class HypernovaRenderCuller {

    /**
     * Per-category counters, bumped by the methods below each time they skip work or get a
     * light-cache hit. They are volatile so another thread reading them sees recent writes.
     */
    public static volatile int mixinEntitiesCulledThisSec = 0;
    public static volatile int mixinBlockEntitiesCulledThisSec = 0;
    public static volatile int mixinParticlesCulledThisSec = 0;
    public static volatile int mixinClientTicksSavedThisSec = 0;
    public static volatile int mixinLightHitsThisSec = 0;
    public static volatile int mixinMicroLodSkipsThisSec = 0;

    /**
     * Shared boxed Integer for each of the 256 packed-light values that hold only a 4-bit sky and
     * a 4-bit block level. The array is indexed by (sky << 4) | blk, as filled in the static
     * block.
     */
    private static final Integer[] PACKED_LIGHT_BOX_POOL = new Integer[256];
    /**
     * Reusable position for the sky-light lookup in shouldSkipClouds. It is only written after the
     * render-owner-thread check, so the one static instance is not written from several threads
     * through that path.
     */
    private static final BlockPos.MutableBlockPos CLOUD_EYE_POS = new BlockPos.MutableBlockPos();
    /**
     * Each non-render thread gets its own direct-mapped light cache, so worker threads never write
     * into each other's arrays.
     */
    private static final ThreadLocal<WorkerLightCache> WORKER_LIGHT_CACHE = new ThreadLocal<WorkerLightCache>() {
        @Override
        protected WorkerLightCache initialValue() {
            return new WorkerLightCache();
        }
    };

    /**
     * Direct-mapped table of 1024 slots: keys[i] holds the full mixed key and vals[i] the packed
     * light. A put overwrites whatever previously occupied the slot.
     */
    private static final class WorkerLightCache {
        private static final int MASK = 1023;
        final long[] keys = new long[MASK + 1];
        final int[] vals = new int[MASK + 1];

        WorkerLightCache() {
            // Long.MIN_VALUE marks an empty slot. The lookup and store code remap a real key equal
            // to Long.MIN_VALUE so it can never look empty.
            java.util.Arrays.fill(keys, Long.MIN_VALUE);
        }
    }

    /** Confirmed-visibility tracker for mixin-path entity tick freezing. */
    private static final int VIS_SLOTS = 1 << 13;
    /**
     * The tracker is three parallel arrays indexed by visSlot: the id owning the slot, the last
     * tick it was drawn, and the last tick it was evaluated. Two ids sharing a slot evict each
     * other.
     */
    private static final int VIS_MASK = VIS_SLOTS - 1;
    private static final int[] VIS_IDS = new int[VIS_SLOTS];
    private static final long[] VIS_LAST_DRAWN = new long[VIS_SLOTS];
    private static final long[] VIS_LAST_EVAL = new long[VIS_SLOTS];

    static {
        // Builds the shared boxes. For example, sky 15 and blk 7 give packed (15 << 20) | (7 << 4)
        // = 15728752, stored at index (15 << 4) | 7 = 247.
        for (int sky = 0; sky < 16; sky++) {
            for (int blk = 0; blk < 16; blk++) {
                PACKED_LIGHT_BOX_POOL[(sky << 4) | blk] = (sky << 20) | (blk << 4);
            }
        }
        // Integer.MIN_VALUE marks a free tracker slot, so every slot starts unowned.
        Arrays.fill(VIS_IDS, Integer.MIN_VALUE);
    }

    private HypernovaRenderCuller() {
    }

    /**
     * Multiplicative hash of the id. The unsigned shift by 19 leaves 13 bits, matching the 8192
     * slots; for example, id 1 lands in slot 5062 and id 0 in slot 0.
     */
    private static int visSlot(int id) {
        return (id * 0x9E3779B1) >>> 19 & VIS_MASK;
    }

    /**
     * Stamps the evaluation tick for id. When a new id takes over a slot and was not drawn, its
     * draw tick is set to Long.MIN_VALUE / 4 rather than Long.MIN_VALUE, so tick minus that value
     * stays a large positive number instead of overflowing negative in isConfirmedHidden.
     */
    private static void recordVisibility(int id, boolean drawn) {
        final long tick = ClientHyperFpsHandler.getClientTickCounter();
        final int s = visSlot(id);
        if (VIS_IDS[s] != id) {
            VIS_IDS[s] = id;
            VIS_LAST_DRAWN[s] = drawn ? tick : Long.MIN_VALUE / 4;
        } else if (drawn) {
            VIS_LAST_DRAWN[s] = tick;
        }
        VIS_LAST_EVAL[s] = tick;
    }

    /**
     * True when the entity was evaluated within the last two ticks and has not been drawn for at
     * least three. Used by the mixin path to also freeze hidden-entity client ticks.
     */
    public static boolean isConfirmedHidden(int id) {
        // An id that doesn't own its slot (never recorded, evicted, or cleared) is never reported
        // hidden. Example: at tick 100, last evaluated at 99 and last drawn at 96, the gaps 1 <= 2
        // and 4 >= 3 give true.
        final int s = visSlot(id);
        if (VIS_IDS[s] != id) {
            return false;
        }
        final long tick = ClientHyperFpsHandler.getClientTickCounter();
        return tick - VIS_LAST_EVAL[s] <= 2L && (tick - VIS_LAST_DRAWN[s]) >= 3L;
    }

    /**
     * Only the owner ids are reset. Stale tick values are harmless because the next
     * recordVisibility for any id rewrites both stamps when it takes the slot.
     */
    public static void clearVisibilityTracker() {
        Arrays.fill(VIS_IDS, Integer.MIN_VALUE);
    }

    public static void clearCaches() {
        NativeFastBridge.clearOcclusionCache();
        clearVisibilityTracker();
    }

    /**
     * Maps an entity to the category code passed to the native and compiled-engine checks. Living
     * entities get 5 to 9 and others get 1 to 4 or 10. The first matching test wins, so the order
     * of the instanceof checks decides overlaps.
     */
    private static int classifyEntityCategory(Entity entity, boolean living) {
        if (living) {
            if (entity instanceof AmbientCreature || entity instanceof WaterAnimal) {
                return 5;
            }
            if (entity instanceof ArmorStand) {
                return 6;
            }
            if (entity instanceof Animal) {
                return 7;
            }
            if (entity instanceof Enemy) {
                return 8;
            }
            return 9;
        }
        if (entity instanceof ExperienceOrb) {
            return 1;
        }
        if (entity instanceof ItemEntity) {
            return 2;
        }
        if (entity instanceof ItemFrame) {
            return 3;
        }
        if (entity instanceof Projectile || entity instanceof FallingBlockEntity || entity instanceof PrimedTnt) {
            return 4;
        }
        return 10;
    }

    /**
     * Pre-frustum skip decision for entities: 0 to cull, 1 for a cached visible result, -1 when
     * undecided. Decisions for the primary camera are recorded in the visibility tracker.
     */
    public static int evaluateEntityPreFrustum(Entity entity, double camX, double camY, double camZ) {
        // Only definite decisions (0 or 1) seen from the primary frame camera update the tracker.
        // Undecided results and shadow or secondary camera passes leave it untouched.
        final int decision = evaluateEntityPreFrustumInner(entity, camX, camY, camZ);
        if (decision >= 0 && entity != null
                && ClientHyperFpsHandler.matchesPrimaryFrameCamera(camX, camY, camZ)) {
            // Records drawn only for decision 1, so a pre-frustum cull counts as not drawn.
            recordVisibility(entity.m_19879_(), decision == 1);
        }
        return decision;
    }

    private static int evaluateEntityPreFrustumInner(Entity entity, double camX, double camY, double camZ) {
        // Every early exit returns -1, handing the decision to the normal frustum test.
        if (entity == null || SafeGuard.isTripped("mixin.entityCull")) {
            return -1;
        }
        if (!NativeFastBridge.isRenderOwnerThread()) {
            return -1;
        }
        try {
            if (!IxnoVoConfig.isLoaded()) {
                return -1;
            }
            boolean living = entity instanceof LivingEntity;
            if (living) {
                if (!IxnoVoConfig.ENABLE_ENTITY_OCCLUSION_CULLING.get()) {
                    return -1;
                }
            } else if (!IxnoVoConfig.ENABLE_DECORATION_AND_ITEM_CULLING.get()) {
                return -1;
            }
            // Players, entities with f_19811_ set, multipart entities, entities whose m_6072_ is
            // false and entities whose m_142038_ is true are never culled here.
            if (entity instanceof Player
                    || entity.f_19811_
                    || entity.isMultipartEntity()
                    || !entity.m_6072_()
                    || entity.m_142038_()) {
                return -1;
            }
            if (ClientHyperFpsHandler.isShaderGuardActiveNow()) {
                return -1;
            }
            Minecraft mc = Minecraft.m_91087_();
            // Only entities whose m_9236_ is the very object in mc.f_91073_ are handled.
            if (mc == null || mc.f_91073_ == null || entity.m_9236_() != mc.f_91073_) {
                return -1;
            }
            Entity camEntity = mc.m_91288_();
            // The camera entity itself, the entity returned by the camera's m_20202_, and entities
            // for which m_20363_ with the camera is true are left to vanilla.
            if (camEntity == null || entity == camEntity || camEntity.m_20202_() == entity || entity.m_20363_(camEntity)) {
                return -1;
            }
            final int entityId = entity.m_19879_();
            final boolean primaryCam = ClientHyperFpsHandler.matchesPrimaryFrameCamera(camX, camY, camZ);
            final boolean externalEntityCuller = CompatibilityManager.isYielded("entity_occlusion");
            // The temporal cache is consulted only for the primary camera and non-negative ids. A
            // cached 0 culls at once. A cached 1 is trusted only when no external entity culler
            // has taken over entity_occlusion; otherwise the full checks below run again.
            if (primaryCam && entityId >= 0) {
                final int cached = NativeFastBridge.temporalQueryEntity(entityId);
                if (cached == 0) {
                    mixinEntitiesCulledThisSec++;
                    return 0;
                }
                if (cached == 1 && !externalEntityCuller) {
                    return 1;
                }
            }

            final double bbW = entity.m_20205_();
            final double bbH = entity.m_20206_();
            final double dx = entity.m_20185_() - camX;
            // The distance is measured to the entity's mid-height, not its feet, so tall entities
            // aren't judged by their base.
            final double dy = entity.m_20186_() + bbH * 0.5D - camY;
            final double dz = entity.m_20189_() - camZ;
            final double distSq = dx * dx + dy * dy + dz * dz;
            // Entities closer than about 2.29 blocks (squared 5.25), farther than 512 blocks, or
            // at a non-finite distance are never culled.
            if (!Double.isFinite(distSq)
                    || distSq <= 5.25D
                    || distSq > (512.0D * 512.0D)) {
                return -1;
            }
            // A Mob whose m_21523_ is true stays undecided within 24 blocks.
            if (distSq < (24.0D * 24.0D)
                    && entity instanceof Mob
                    && ((Mob) entity).m_21523_()) {
                return -1;
            }
            final double maxDim = Math.max(bbW, bbH);
            // Pads the cone test by the entity's size. For a 0.6 by 1.8 box, maxDim 1.8 gives a
            // radius of 1.8 * 0.9 + 1.15 = 2.77, and the last argument is -1.6 - 0.6 = -2.2.
            final double boundRadius = maxDim * 0.9D + 1.15D;
            if (ClientHyperFpsHandler.checkOutsideFovConeForMixin(camEntity, dx, dy, dz, distSq, boundRadius, -1.6D - bbW)) {
                // Each culling branch below stores a false temporal result under the same
                // primary-camera and id conditions as the lookup above, so the next frame can take
                // the cached path.
                if (primaryCam && entityId >= 0) {
                    NativeFastBridge.temporalRecordEntity(entityId, false);
                }
                mixinEntitiesCulledThisSec++;
                return 0;
            }

            final int cat = classifyEntityCategory(entity, living);
            // An entity for which m_8077_ is true, or an ItemFrame whose m_218869_ is true, is
            // exempt from the sub-pixel cull and raises its distance limit in the compiled-engine
            // call.
            final int named = entity.m_8077_() ? 1 : 0;
            final int framedMap = (cat == 3 && ((ItemFrame) entity).m_218869_()) ? 1 : 0;
            // The sub-pixel cull only applies to categories 1, 2, 5 and 10, the orb, item, ambient
            // or water and fallback types.
            if (named == 0 && framedMap == 0
                    && (cat == 1 || cat == 2 || cat == 5 || cat == 10)
                    && NativeFastBridge.shouldCullSubpixel(
                    bbW,
                    bbH,
                    distSq,
                    ClientHyperFpsHandler.isHyperdriveProfileActive())) {
                if (primaryCam && entityId >= 0) {
                    NativeFastBridge.temporalRecordEntity(entityId, false);
                }
                mixinEntitiesCulledThisSec++;
                return 0;
            }

            // The per-category maximum squared distance comes from the compiled engine, scaled by
            // the current distance factor. Beyond it the entity is culled with no occlusion test.
            final double maxDistSq = GoCompiledEngine.ComputeEntityMaxDistSq(
                    cat,
                    named,
                    framedMap,
                    ClientHyperFpsHandler.getDistanceScaleFactor());
            if (distSq > maxDistSq) {
                if (primaryCam && entityId >= 0) {
                    NativeFastBridge.temporalRecordEntity(entityId, false);
                }
                mixinEntitiesCulledThisSec++;
                return 0;
            }

            // The wall raycast only runs beyond 3 blocks, and not at all when the handler says to
            // skip wall occlusion this frame.
            if (!(distSq > (3.0D * 3.0D)) || ClientHyperFpsHandler.shouldSkipWallOcclusionNow()) {
                return -1;
            }
            final AABB box = entity.m_20191_();
            if (box == null) {
                return -1;
            }
            // The id is widened as an unsigned 32-bit value, so a negative id becomes a large
            // positive cache key instead of sign-extending.
            final long key = ((long) entityId) & 0xFFFFFFFFL;
            // Bit 16 is set in the flag when this call could not take a slot from the
            // uncached-raycast budget. Block entities pass the same flag with bit 0 set.
            final int budgetFlag = ClientHyperFpsHandler.tryConsumeUncachedRaycastBudget() ? 0 : 16;
            final int occ = NativeFastBridge.checkWorldAabbOccluded(
                    key,
                    ClientHyperFpsHandler.getClientTickCounter(),
                    ClientHyperFpsHandler.getCacheExpiryTicks(),
                    camX, camY, camZ,
                    box.f_82288_, box.f_82289_, box.f_82290_,
                    box.f_82291_, box.f_82292_, box.f_82293_,
                    budgetFlag);
            // Only a native result of exactly 1 culls. Any other value leaves the entity to the
            // frustum test.
            if (occ != 1) {
                return -1;
            }
            if (primaryCam && entityId >= 0) {
                NativeFastBridge.temporalRecordEntity(entityId, false);
            }
            mixinEntitiesCulledThisSec++;
            return 0;
        } catch (Throwable t) {
            SafeGuard.trip("mixin.entityCull", t);
            return -1;
        }
    }

    /**
     * Feeds the true frustum result back so confirmed-hidden freezing stays honest for entities
     * that passed the cheap pre-frustum checks.
     */
    public static void recordEntityPostFrustum(Entity entity, double camX, double camY, double camZ, Boolean result) {
        // A null Boolean result means there is no frustum answer to record, so nothing is stored.
        if (entity == null || result == null || SafeGuard.isTripped("mixin.entityCull")) {
            return;
        }
        if (!NativeFastBridge.isRenderOwnerThread()) {
            return;
        }
        if (!ClientHyperFpsHandler.matchesPrimaryFrameCamera(camX, camY, camZ)) {
            return;
        }
        final int id = entity.m_19879_();
        recordVisibility(id, result);
        // Under the shader guard the pre-frustum path always returns -1. The temporal cache isn't
        // fed then, but the visibility tracker still is, so tick freezing keeps seeing draws.
        if (!ClientHyperFpsHandler.isShaderGuardActiveNow()) {
            NativeFastBridge.temporalRecordEntity(id, result);
        }
    }

    /**
     * Boolean form for callers that only need skip/draw.
     */
    public static boolean shouldSkipEntity(Entity entity, double camX, double camY, double camZ) {
        // Both "cached visible" (1) and "undecided" (-1) map to drawing.
        return evaluateEntityPreFrustum(entity, camX, camY, camZ) == 0;
    }

    public static boolean shouldSkipBlockEntity(BlockEntity blockEntity, BlockEntityRenderer renderer) {
        // Returning false always means "render normally". The checks below fail toward drawing.
        if (blockEntity == null || renderer == null || SafeGuard.isTripped("mixin.blockEntityCull")) {
            return false;
        }
        if (!NativeFastBridge.isRenderOwnerThread()) {
            return false;
        }
        try {
            if (!IxnoVoConfig.isLoaded() || !IxnoVoConfig.ENABLE_BLOCK_ENTITY_CULLING.get()) {
                return false;
            }
            if (CompatibilityManager.isYielded("block_entity_culling")) {
                return false;
            }
            if (ClientHyperFpsHandler.isShaderGuardActiveNow()) {
                return false;
            }
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.f_91073_ == null || !blockEntity.m_58898_() || blockEntity.m_58904_() != mc.f_91073_) {
                return false;
            }
            // When the renderer's m_5932_ returns true for this block entity, it is never culled
            // here.
            if (renderer.m_5932_(blockEntity)) {
                return false;
            }
            Entity camEntity = mc.m_91288_();
            BlockPos pos = blockEntity.m_58899_();
            if (camEntity == null || pos == null) {
                return false;
            }
            // Distances are taken from the frame camera position the handler derives for the
            // camera entity, measured to the block's centre.
            final double camX = ClientHyperFpsHandler.getFrameCamX(camEntity);
            final double camY = ClientHyperFpsHandler.getFrameCamY(camEntity);
            final double camZ = ClientHyperFpsHandler.getFrameCamZ(camEntity);
            final int bx = pos.m_123341_();
            final int by = pos.m_123342_();
            final int bz = pos.m_123343_();
            final double dx = bx + 0.5D - camX;
            final double dy = by + 0.5D - camY;
            final double dz = bz + 0.5D - camZ;
            final double distSq = dx * dx + dy * dy + dz * dz;
            // Blocks whose centre is within about 2.24 blocks (squared 5) or beyond 512 blocks are
            // never culled.
            if (!Double.isFinite(distSq)
                    || distSq <= 5.0D
                    || distSq > (512.0D * 512.0D)) {
                return false;
            }

            // The limit is an int scaled from the renderer's m_142163_ value and squared in int
            // arithmetic. Example: maxDist 64 gives 4096, so a block 70 blocks away (4900) is
            // culled.
            final int maxDist = ClientHyperFpsHandler.getEffectiveBlockEntityMaxDist(renderer.m_142163_());
            if (distSq > maxDist * maxDist) {
                mixinBlockEntitiesCulledThisSec++;
                return true;
            }

            // The cone test uses a fixed padding of 1.55 and a back threshold of -1.35, enough to
            // cover a unit block around its centre.
            if (ClientHyperFpsHandler.checkOutsideFovConeForMixin(camEntity, dx, dy, dz, distSq, 1.55D, -1.35D)) {
                mixinBlockEntitiesCulledThisSec++;
                return true;
            }

            if (!(distSq > (3.0D * 3.0D)) || ClientHyperFpsHandler.shouldSkipWallOcclusionNow()) {
                return false;
            }
            // The key is the Morton code of the block coordinates XORed with a constant, so one
            // position always maps to the same cache entry across frames.
            final long nativeKey = NativeFastBridge.morton3dEncode(bx, by, bz) ^ 0x5bd1e9955bd1e995L;
            final int budgetFlag = ClientHyperFpsHandler.tryConsumeUncachedRaycastBudget() ? 1 : 17;
            final int occ = NativeFastBridge.checkWorldAabbOccluded(
                    nativeKey,
                    ClientHyperFpsHandler.getClientTickCounter(),
                    ClientHyperFpsHandler.getCacheExpiryTicks(),
                    camX, camY, camZ,
                    bx, by, bz, bx + 1.0D, by + 1.0D, bz + 1.0D,
                    budgetFlag);
            if (occ != 1) {
                return false;
            }
            mixinBlockEntitiesCulledThisSec++;
            return true;
        } catch (Throwable t) {
            SafeGuard.trip("mixin.blockEntityCull", t);
            return false;
        }
    }

    public static boolean shouldCullLeafFace(BlockState state, BlockState adjacentState, Direction dir) {
        if (state == null || adjacentState == null || SafeGuard.isTripped("mixin.leafCull")) {
            return false;
        }
        try {
            // Only when both this block and the neighbour are LeavesBlock is the face culled. The
            // direction plays no part in the decision.
            if (!(state.m_60734_() instanceof LeavesBlock)) {
                return false;
            }
            if (!IxnoVoConfig.isLoaded() || !IxnoVoConfig.ENABLE_LEAF_FACE_CULLING.get()) {
                return false;
            }
            if (CompatibilityManager.isYielded("leaf_culling")) {
                return false;
            }
            return adjacentState.m_60734_() instanceof LeavesBlock;
        } catch (Throwable t) {
            SafeGuard.trip("mixin.leafCull", t);
            return false;
        }
    }

    public static boolean shouldSkipClouds(double camX, double camY, double camZ) {
        if (SafeGuard.isTripped("mixin.clouds") || !NativeFastBridge.isRenderOwnerThread()) {
            return false;
        }
        if (!IxnoVoConfig.isLoaded() || !IxnoVoConfig.ENABLE_AUTO_FPS_UNLOCK.get()) {
            return false;
        }
        if (ClientHyperFpsHandler.isShaderGuardActiveNow()) {
            return false;
        }
        try {
            // A non-finite camera coordinate would make the floor calls below meaningless, so
            // clouds are kept.
            if (!Double.isFinite(camX) || !Double.isFinite(camY) || !Double.isFinite(camZ)) {
                return false;
            }
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.f_91073_ == null) {
                return false;
            }
            final int ix = Mth.m_14107_(camX);
            final int iy = Mth.m_14107_(camY);
            final int iz = Mth.m_14107_(camZ);
            CLOUD_EYE_POS.m_122178_(ix, iy, iz);
            final int skyLight = mc.f_91073_.m_45517_(LightLayer.SKY, CLOUD_EYE_POS);
            // Any sky light at the eye block keeps the clouds, so skyLight is always 0 when it
            // reaches the native call.
            if (skyLight > 0) {
                return false;
            }
            // Tests the voxel two blocks above the floored eye position and passes its opacity as
            // 0 or 1 to the native decision.
            final boolean solidOverhead = NativeFastBridge.isWorldVoxelOpaque(ix, iy + 2, iz);
            return NativeFastBridge.shouldSkipCloudsUnderground(
                    camY,
                    mc.f_91073_.m_5736_(),
                    skyLight,
                    solidOverhead ? 1 : 0);
        } catch (Throwable t) {
            SafeGuard.trip("mixin.clouds", t);
            return false;
        }
    }

    public static boolean shouldSkipParticleSpawn(Particle particle, double px, double py, double pz) {
        if (particle == null || SafeGuard.isTripped("mixin.particleSpawn")) {
            return false;
        }
        if (!NativeFastBridge.isRenderOwnerThread()) {
            return false;
        }
        try {
            if (!IxnoVoConfig.isLoaded() || !IxnoVoConfig.ENABLE_PARTICLE_AND_CLIENT_TICK_TURBO.get()) {
                return false;
            }
            if (CompatibilityManager.isYielded("particles")) {
                return false;
            }
            // Only particles whose class is in the net.minecraft package are considered; other
            // particle classes always spawn.
            if (!particle.getClass().getName().startsWith("net.minecraft.")) {
                return false;
            }
            Minecraft mc = Minecraft.m_91087_();
            Entity cam = (mc != null) ? mc.m_91288_() : null;
            if (cam == null) {
                return false;
            }
            final double dx = px - ClientHyperFpsHandler.getFrameCamX(cam);
            final double dy = py - ClientHyperFpsHandler.getFrameCamY(cam);
            final double dz = pz - ClientHyperFpsHandler.getFrameCamZ(cam);
            final double distSq = dx * dx + dy * dy + dz * dz;
            // Positions beyond 512 blocks or at a non-finite distance always spawn.
            if (!Double.isFinite(distSq) || distSq > (512.0D * 512.0D)) {
                return false;
            }
            // The compiled engine makes a distance cut scaled by the governor level. A non-zero
            // result skips the spawn.
            if (GoCompiledEngine.ShouldSkipParticleSpawnDist(
                    distSq,
                    ClientHyperFpsHandler.getGovernorLevel()) != 0) {
                mixinParticlesCulledThisSec++;
                return true;
            }
            // The behind-camera test only applies beyond 9 blocks and only when m_107273_ returns
            // 30 or less.
            if (!(distSq > (9.0D * 9.0D)) || particle.m_107273_() > 30) {
                return false;
            }
            if (!ClientHyperFpsHandler.checkBehindCameraForMixin(cam, dx, dy, dz, distSq, -3.0D)) {
                return false;
            }
            mixinParticlesCulledThisSec++;
            return true;
        } catch (Throwable t) {
            SafeGuard.trip("mixin.particleSpawn", t);
            return false;
        }
    }

    public static boolean shouldSkipParticleRender(double px, double py, double pz, Camera camera) {
        if (camera == null || SafeGuard.isTripped("mixin.particleRender")) {
            return false;
        }
        if (!NativeFastBridge.isRenderOwnerThread()) {
            return false;
        }
        try {
            if (!IxnoVoConfig.isLoaded() || !IxnoVoConfig.ENABLE_PARTICLE_AND_CLIENT_TICK_TURBO.get()) {
                return false;
            }
            if (CompatibilityManager.isYielded("particles")) {
                return false;
            }
            if (ClientHyperFpsHandler.isShaderGuardActiveNow()) {
                return false;
            }
            // Distances are measured from the Camera's own position here rather than the handler's
            // frame camera.
            Vec3 cPos = camera.m_90583_();
            final double dx = px - cPos.f_82479_;
            final double dy = py - cPos.f_82480_;
            final double dz = pz - cPos.f_82481_;
            final double distSq = dx * dx + dy * dy + dz * dz;
            // Particles within 2 blocks, beyond 512 or at a non-finite distance always render.
            if (!Double.isFinite(distSq) || distSq <= (2.0D * 2.0D) || distSq > (512.0D * 512.0D)) {
                return false;
            }
            // Hard render radius: 28 blocks with the hyperdrive profile, 34 otherwise. A particle
            // 30 blocks away (900) is culled under hyperdrive (limit 784) but kept otherwise
            // (limit 1156).
            final double maxParticleRenderDistSq = ClientHyperFpsHandler.isHyperdriveProfileActive()
                    ? (28.0D * 28.0D)
                    : (34.0D * 34.0D);
            if (distSq > maxParticleRenderDistSq) {
                mixinParticlesCulledThisSec++;
                return true;
            }
            if (ClientHyperFpsHandler.checkOutsideFovConeForMixin(camera.m_90592_(), dx, dy, dz, distSq, 0.85D, -0.85D)) {
                mixinParticlesCulledThisSec++;
                return true;
            }
            // The wall-occlusion ray only runs beyond 8 blocks.
            if (!(distSq > (8.0D * 8.0D))) {
                return false;
            }
            if (!NativeFastBridge.isParticleWallOccluded(cPos.f_82479_, cPos.f_82480_, cPos.f_82481_, dx, dy, dz)) {
                return false;
            }
            mixinParticlesCulledThisSec++;
            return true;
        } catch (Throwable t) {
            SafeGuard.trip("mixin.particleRender", t);
            return false;
        }
    }

    /**
     * Chooses the faster particle movement path only for particles in a distance band around the
     * frame camera.
     */
    public static boolean shouldUseFastBitGridParticlePhysics(double px, double py, double pz) {
        if (SafeGuard.isTripped("mixin.particleMove")) {
            return false;
        }
        if (!NativeFastBridge.isRenderOwnerThread()) {
            return false;
        }
        if (!IxnoVoConfig.isLoaded() || !IxnoVoConfig.ENABLE_PARTICLE_AND_CLIENT_TICK_TURBO.get()) {
            return false;
        }
        if (!NativeFastBridge.isRuntimeEnabled()) {
            return false;
        }
        Minecraft mc = Minecraft.m_91087_();
        Entity cam = (mc != null) ? mc.m_91288_() : null;
        if (cam == null) {
            return false;
        }
        final double dx = px - ClientHyperFpsHandler.getFrameCamX(cam);
        final double dy = py - ClientHyperFpsHandler.getFrameCamY(cam);
        final double dz = pz - ClientHyperFpsHandler.getFrameCamZ(cam);
        final double distSq = dx * dx + dy * dy + dz * dz;
        final double thresholdSq = ClientHyperFpsHandler.isHyperdriveProfileActive() ? (8.0D * 8.0D) : (12.0D * 12.0D);
        // True only strictly between the threshold and 128 blocks. At 10 blocks (100), the
        // hyperdrive threshold of 64 gives true; the normal threshold of 144 gives false.
        return Double.isFinite(distSq) && distSq > thresholdSq && distSq < (128.0D * 128.0D);
    }

    public static boolean shouldSkipClientEntityTick(Entity entity) {
        if (entity == null || SafeGuard.isTripped("mixin.clientTick")) {
            return false;
        }
        try {
            if (!IxnoVoConfig.isLoaded() || !IxnoVoConfig.ENABLE_PARTICLE_AND_CLIENT_TICK_TURBO.get()) {
                return false;
            }
            // Players, projectiles, fishing hooks, primed TNT, falling blocks, multipart entities
            // and entities whose m_8077_ is true always tick.
            if (entity instanceof Player
                    || entity instanceof Projectile
                    || entity instanceof FishingHook
                    || entity instanceof PrimedTnt
                    || entity instanceof FallingBlockEntity
                    || entity.isMultipartEntity()
                    || entity.m_8077_()) {
                return false;
            }
            // An entity also always ticks when m_6072_ is false or m_20159_, m_20160_, m_142038_
            // or m_6060_ is true.
            if (!entity.m_6072_()
                    || entity.m_20159_()
                    || entity.m_20160_()
                    || entity.m_142038_()
                    || entity.m_6060_()) {
                return false;
            }
            // A LivingEntity with a positive f_20916_ always ticks.
            if (entity instanceof LivingEntity && ((LivingEntity) entity).f_20916_ > 0) {
                return false;
            }
            if (!entity.getClass().getName().startsWith("net.minecraft.")) {
                return false;
            }
            // Depends on render-path records: the id must have been evaluated within the last two
            // ticks and not drawn for at least three.
            if (!isConfirmedHidden(entity.m_19879_())) {
                return false;
            }
            // The entity must be stationary, with each of m_20185_, m_20186_ and m_20189_ within
            // 0.001 of f_19854_, f_19855_ and f_19856_. Because a skip writes these fields back to
            // the current values, a still entity keeps passing this check on later ticks.
            if (Math.abs(entity.m_20185_() - entity.f_19854_) > 0.001D
                    || Math.abs(entity.m_20186_() - entity.f_19855_) > 0.001D
                    || Math.abs(entity.m_20189_() - entity.f_19856_) > 0.001D) {
                return false;
            }
            Minecraft mc = Minecraft.m_91087_();
            Entity cam = (mc != null) ? mc.m_91288_() : null;
            if (cam == null || entity == cam || entity.m_9236_() != mc.f_91073_) {
                return false;
            }
            // The distance here is from the camera entity's own coordinates, not the frame camera
            // position.
            final double dx = entity.m_20185_() - cam.m_20185_();
            final double dy = entity.m_20186_() - cam.m_20186_();
            final double dz = entity.m_20189_() - cam.m_20189_();
            final double distSq = dx * dx + dy * dy + dz * dz;
            if (!Double.isFinite(distSq) || distSq > (512.0D * 512.0D)) {
                return false;
            }
            final Vec3 vel = entity.m_20184_();
            // Only horizontal speed is passed, and a null velocity counts as 0.
            final double horizSpeedSq = (vel != null) ? (vel.f_82479_ * vel.f_82479_ + vel.f_82481_ * vel.f_82481_) : 0.0D;
            // The compiled engine also receives the id and the tick counter. A result of 0 means
            // the tick runs.
            if (GoCompiledEngine.ShouldSkipClientEntityTick(
                    distSq,
                    horizSpeedSq,
                    entity.m_19879_(),
                    ClientHyperFpsHandler.getClientTickCounter()) == 0) {
                return false;
            }

            // On a skip, the fields compared above are set to the current coordinates, f_19859_
            // and f_19860_ take m_146908_ and m_146909_, and f_19797_ is advanced by one.
            entity.f_19854_ = entity.m_20185_();
            entity.f_19855_ = entity.m_20186_();
            entity.f_19856_ = entity.m_20189_();
            entity.f_19859_ = entity.m_146908_();
            entity.f_19860_ = entity.m_146909_();
            entity.f_19797_++;
            mixinClientTicksSavedThisSec++;
            return true;
        } catch (Throwable t) {
            SafeGuard.trip("mixin.clientTick", t);
            return false;
        }
    }

    /** Returns the cached packed light, or {@link Integer#MIN_VALUE} on a miss. */
    public static int getCachedPackedLight(BlockAndTintGetter level, BlockState state, BlockPos pos) {
        if (level == null || pos == null || state == null || SafeGuard.isTripped("mixin.lightCache")) {
            return Integer.MIN_VALUE;
        }
        try {
            if (!IxnoVoConfig.isLoaded() || !IxnoVoConfig.ENABLE_PARTICLE_AND_CLIENT_TICK_TURBO.get()) {
                return Integer.MIN_VALUE;
            }
            // When m_60788_ is true for the state, this returns full sky and block light, (15 <<
            // 20) | (15 << 4) = 15728880, without touching any cache.
            if (state.m_60788_(level, pos)) {
                return (15 << 20) | (15 << 4);
            }
            final long tick = ClientHyperFpsHandler.getClientTickCounter();
            // Salts the position key with the level object's identity hash, so the same BlockPos
            // read through two different level objects normally gets separate entries.
            final long levelSalt = (long) System.identityHashCode(level) * 5871781006564002453L;
            final long posKey = pos.m_121878_() ^ levelSalt;
            // The render-owner thread uses the native cache keyed by position and tick. Its
            // result, hit or Integer.MIN_VALUE miss, is returned as is.
            if (NativeFastBridge.isRenderOwnerThread()) {
                final int hit = NativeFastBridge.lightCacheGet(posKey, tick);
                if (hit != Integer.MIN_VALUE) {
                    mixinLightHitsThisSec++;
                }
                return hit;
            }
            // When the Sodium-family check is true, non-render threads get no cache at all.
            // putCachedPackedLight skips storing under the same condition, so the two stay
            // consistent.
            if (ClientHyperFpsHandler.isSodiumFamilyLoadedNow()) {
                return Integer.MIN_VALUE;
            }
            final WorkerLightCache wlc = WORKER_LIGHT_CACHE.get();
            // Mixing the tick into the key makes entries from earlier ticks fail the key
            // comparison, with no explicit clearing.
            final long fullKey = posKey ^ (tick * 0x9E3779B97F4A7C15L);
            // Remaps the empty-slot marker so a real key can never match an unused slot.
            final long k = fullKey == Long.MIN_VALUE ? -Long.MAX_VALUE : fullKey;
            // Takes 10 bits of the folded key as the slot. This must match putCachedPackedLight
            // exactly or stores would never be found.
            final int slot = (int) ((k ^ (k >>> 30)) >>> 22) & WorkerLightCache.MASK;
            // A different key in the slot, whether empty, older or colliding, is a miss.
            if (wlc.keys[slot] != k) {
                return Integer.MIN_VALUE;
            }
            return wlc.vals[slot];
        } catch (Throwable t) {
            SafeGuard.trip("mixin.lightCache", t);
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Stores a freshly sampled packed light, mirroring the lookup keying. Valid for the current
     * client tick; the epoch tag rejects cross-tick reuse.
     */
    public static void putCachedPackedLight(BlockAndTintGetter level, BlockPos pos, int packedLight) {
        if (level == null || pos == null || SafeGuard.isTripped("mixin.lightCache")) {
            return;
        }
        try {
            // Derives the same tick, salt, key and slot as getCachedPackedLight. Any change to one
            // method must be made in both.
            final long tick = ClientHyperFpsHandler.getClientTickCounter();
            final long levelSalt = (long) System.identityHashCode(level) * 5871781006564002453L;
            final long posKey = pos.m_121878_() ^ levelSalt;
            if (NativeFastBridge.isRenderOwnerThread()) {
                NativeFastBridge.lightCachePut(posKey, tick, packedLight);
                return;
            }
            if (ClientHyperFpsHandler.isSodiumFamilyLoadedNow()) {
                return;
            }
            final WorkerLightCache wlc = WORKER_LIGHT_CACHE.get();
            final long fullKey = posKey ^ (tick * 0x9E3779B97F4A7C15L);
            final long k = fullKey == Long.MIN_VALUE ? -Long.MAX_VALUE : fullKey;
            final int slot = (int) ((k ^ (k >>> 30)) >>> 22) & WorkerLightCache.MASK;
            // Overwrites whatever occupied the slot. In this direct-mapped cache the last store
            // wins.
            wlc.keys[slot] = k;
            wlc.vals[slot] = packedLight;
        } catch (Throwable t) {
            SafeGuard.trip("mixin.lightCache", t);
        }
    }

    public static boolean shouldSkipVignette(Entity cameraEntity) {
        // Only the hyperdrive profile can skip the vignette. When it is inactive, or config isn't
        // loaded, the vignette always draws.
        if (SafeGuard.isTripped("mixin.vignette") || !IxnoVoConfig.isLoaded() || !ClientHyperFpsHandler.isHyperdriveProfileActive()) {
            return false;
        }
        try {
            Minecraft mc = Minecraft.m_91087_();
            // With no level or camera entity to measure, the vignette is skipped.
            if (mc == null || mc.f_91073_ == null || cameraEntity == null) {
                return true;
            }
            WorldBorder border = mc.f_91073_.m_6857_();
            // Kept only when m_61925_ for the camera is below m_61968_ plus 8. The negated
            // comparison also skips when that value is NaN.
            if (border == null || !(border.m_61925_(cameraEntity) < border.m_61968_() + 8.0D)) {
                return true;
            }
            return false;
        } catch (Throwable t) {
            SafeGuard.trip("mixin.vignette", t);
            return false;
        }
    }

    /** Boxes a packed light int using cached shared Integer instances when possible. */
    public static Integer boxPackedLight(int packed) {
        // Reuses a shared instance only when packed holds nothing but the two 4-bit levels at bits
        // 20 and 4. For example, 15728752 returns pool[247], while any value with other bits set
        // is autoboxed normally.
        final int sky = (packed >>> 20) & 0xF;
        final int blk = (packed >>> 4) & 0xF;
        if (((sky << 20) | (blk << 4)) == packed) {
            return PACKED_LIGHT_BOX_POOL[(sky << 4) | blk];
        }
        return packed;
    }

    public static boolean shouldSkipSignText(BlockPos pos) {
        if (pos == null
                || !IxnoVoConfig.isLoaded()
                || !IxnoVoConfig.ENABLE_SMART_MICRO_LOD.get()
                || CompatibilityManager.isYielded("micro_lod")
                || ClientHyperFpsHandler.shaderGuardActive()) {
            return false;
        }
        final Minecraft mc = Minecraft.m_91087_();
        final Entity cam = (mc != null) ? mc.m_91288_() : null;
        if (cam == null) {
            return false;
        }
        final double dx = pos.m_123341_() + 0.5D - ClientHyperFpsHandler.getFrameCamX(cam);
        final double dy = pos.m_123342_() + 0.5D - ClientHyperFpsHandler.getFrameCamY(cam);
        final double dz = pos.m_123343_() + 0.5D - ClientHyperFpsHandler.getFrameCamZ(cam);
        final double distSq = dx * dx + dy * dy + dz * dz;
        final double base = IxnoVoConfig.MAX_SIGN_TEXT_RENDER_DISTANCE.get();
        // The configured distance is squared and multiplied by the zoom scale and distance factor.
        // Base 16 with both at 1 gives 256, so a sign centre 17 blocks away (289) is skipped. A
        // distance factor of 4 doubles the effective radius.
        final double limitSq = base * base
                * ClientHyperFpsHandler.getZoomDistanceScaleSq()
                * ClientHyperFpsHandler.getDistanceScaleFactor();
        if (distSq > limitSq) {
            mixinMicroLodSkipsThisSec++;
            return true;
        }
        return false;
    }

    /**
     * Skips the enchanting-table book beyond the sign-text distance, scaled by zoom and the
     * distance factor.
     */
    public static boolean shouldSkipEnchantBook(BlockPos pos) {
        if (pos == null
                || !IxnoVoConfig.isLoaded()
                || !IxnoVoConfig.ENABLE_SMART_MICRO_LOD.get()
                || ClientHyperFpsHandler.shaderGuardActive()) {
            return false;
        }
        final Minecraft mc = Minecraft.m_91087_();
        final Entity cam = (mc != null) ? mc.m_91288_() : null;
        if (cam == null) {
            return false;
        }
        final double dx = pos.m_123341_() + 0.5D - ClientHyperFpsHandler.getFrameCamX(cam);
        // Measures to 0.75 above the block base instead of its centre, unlike the sign check.
        final double dy = pos.m_123342_() + 0.75D - ClientHyperFpsHandler.getFrameCamY(cam);
        final double dz = pos.m_123343_() + 0.5D - ClientHyperFpsHandler.getFrameCamZ(cam);
        final double distSq = dx * dx + dy * dy + dz * dz;
        final double base = IxnoVoConfig.MAX_SIGN_TEXT_RENDER_DISTANCE.get();
        final double limitSq = base * base
                * ClientHyperFpsHandler.getZoomDistanceScaleSq()
                * ClientHyperFpsHandler.getDistanceScaleFactor();
        if (distSq > limitSq) {
            mixinMicroLodSkipsThisSec++;
            return true;
        }
        return false;
    }

    /**
     * Skips non-player entity shadows when the native check decides they are too far or too
     * faint for the configured shadow distance.
     */
    public static boolean shouldSkipEntityShadow(Entity entity, float shadowStrength) {
        if (entity == null
                || entity instanceof Player
                || !IxnoVoConfig.isLoaded()
                || !IxnoVoConfig.ENABLE_SMART_MICRO_LOD.get()
                || ClientHyperFpsHandler.shaderGuardActive()) {
            return false;
        }
        // The frame camera position is obtained by passing the shadowed entity itself to the
        // handler.
        final double dx = entity.m_20185_() - ClientHyperFpsHandler.getFrameCamX(entity);
        final double dy = entity.m_20186_() - ClientHyperFpsHandler.getFrameCamY(entity);
        final double dz = entity.m_20189_() - ClientHyperFpsHandler.getFrameCamZ(entity);
        final double distSq = dx * dx + dy * dy + dz * dz;
        final double base = IxnoVoConfig.MAX_ENTITY_SHADOW_DISTANCE.get();
        final double limitSq = base * base
                * ClientHyperFpsHandler.getZoomDistanceScaleSq()
                * ClientHyperFpsHandler.getDistanceScaleFactor();
        // The native check receives the squared distance, the scaled squared limit and the shadow
        // strength, and makes the whole decision.
        if (NativeFastBridge.shouldSkipEntityShadow(distSq, limitSq, shadowStrength)) {
            mixinMicroLodSkipsThisSec++;
            return true;
        }
        return false;
    }

    /**
     * Skips the burning-flame overlay of non-player entities beyond 40 blocks, scaled by zoom and
     * the distance factor.
     */
    public static boolean shouldSkipEntityFlame(Entity entity) {
        if (entity == null
                || entity instanceof Player
                || !IxnoVoConfig.isLoaded()
                || !IxnoVoConfig.ENABLE_SMART_MICRO_LOD.get()
                || ClientHyperFpsHandler.shaderGuardActive()) {
            return false;
        }
        final double dx = entity.m_20185_() - ClientHyperFpsHandler.getFrameCamX(entity);
        final double dy = entity.m_20186_() - ClientHyperFpsHandler.getFrameCamY(entity);
        final double dz = entity.m_20189_() - ClientHyperFpsHandler.getFrameCamZ(entity);
        final double distSq = dx * dx + dy * dy + dz * dz;
        // Example: with zoom scale and distance factor both 1, a burning entity 41 blocks away
        // (1681 > 1600) has its flame skipped.
        final double limitSq = (40.0D * 40.0D)
                * ClientHyperFpsHandler.getZoomDistanceScaleSq()
                * ClientHyperFpsHandler.getDistanceScaleFactor();
        if (distSq > limitSq) {
            mixinMicroLodSkipsThisSec++;
            return true;
        }
        return false;
    }

    /**
     * Culls faces hidden between layer blocks:
     *
     * <ul>
     *   <li><b>Carpet</b>: horizontal faces against another carpet; the bottom face when the block
     *       below passes both solidity checks.</li>
     *   <li><b>Snow</b>: horizontal faces against a snow layer at least as thick; the bottom face
     *       when the block below passes both solidity checks.</li>
     * </ul>
     */
    public static boolean shouldCullHiddenLayerFace(
            BlockState self,
            BlockGetter level,
            BlockPos pos,
            Direction dir,
            BlockPos neighborPos) {
        if (self == null
                || level == null
                || dir == null
                || neighborPos == null
                || !IxnoVoConfig.isLoaded()
                || !IxnoVoConfig.ENABLE_TRANSLUCENT_FACE_CULLING.get()
                || CompatibilityManager.isYielded("translucent_face")) {
            return false;
        }
        final Block block = self.m_60734_();
        if (block instanceof CarpetBlock) {
            // Carpet next to carpet on a horizontal side hides that face, whatever the neighbour's
            // state.
            if (dir.m_122434_().m_122479_()) {
                final BlockState neighbour = level.m_8055_(neighborPos);
                return neighbour.m_60734_() instanceof CarpetBlock;
            }
            if (dir == Direction.DOWN) {
                final BlockState below = level.m_8055_(neighborPos);
                // The bottom face is hidden only when the block below passes both m_60838_ at its
                // own position and m_60815_.
                return below.m_60838_(level, neighborPos) && below.m_60815_();
            }
            // The carpet's top face is never culled here.
            return false;
        }
        if (block instanceof SnowLayerBlock) {
            if (dir.m_122434_().m_122479_()) {
                final BlockState neighbour = level.m_8055_(neighborPos);
                if (neighbour.m_60734_() instanceof SnowLayerBlock) {
                    final int myLayers = self.m_61143_(SnowLayerBlock.f_56581_);
                    final int nbLayers = neighbour.m_61143_(SnowLayerBlock.f_56581_);
                    // A neighbouring snow layer hides this side only if it is at least as thick.
                    // With 3 layers here, a 5-layer neighbour culls and a 2-layer neighbour
                    // doesn't.
                    return nbLayers >= myLayers;
                }
                return false;
            }
            if (dir == Direction.DOWN) {
                final BlockState below = level.m_8055_(neighborPos);
                return below.m_60838_(level, neighborPos) && below.m_60815_();
            }
            return false;
        }
        // Any block other than carpet or a snow layer is never culled by this method.
        return false;
    }

    /**
     * Skips the level render while the game window is iconified.
     */
    public static boolean shouldSkipMinimizedLevelRender() {
        if (!IxnoVoConfig.isLoaded()
                || !IxnoVoConfig.ENABLE_UNFOCUSED_FPS_SAVER.get()
                || !IxnoVoConfig.ENABLE_MINIMIZED_GPU_BYPASS.get()
                || CompatibilityManager.isYielded("unfocused_fps")
                || CompatibilityManager.isYielded("minimized_gpu")) {
            return false;
        }
        final Minecraft mc = Minecraft.m_91087_();
        // No skip when there's no window or when m_91302_ is true.
        if (mc == null || mc.m_91268_() == null || mc.m_91302_()) {
            return false;
        }
        final long handle = mc.m_91268_().m_85439_();
        // A zero window handle can't be queried, so the level renders normally.
        if (handle == 0L) {
            return false;
        }
        return GLFW.glfwGetWindowAttrib(handle, GLFW.GLFW_ICONIFIED) == GLFW.GLFW_TRUE;
    }
}
