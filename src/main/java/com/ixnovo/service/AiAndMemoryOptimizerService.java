package com.ixnovo.service;

import com.ixnovo.compat.CompatibilityManager;
import com.ixnovo.config.IxnoVoConfig;
import com.ixnovo.tag.ModTags;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.ModList;

public final class AiAndMemoryOptimizerService {

    // No synchronized locks or AtomicInteger on the critical path.
    private static Boolean externalTickThrottlerLoaded = null;

    private static long serverTickCounter = 0L;
    private static int  throttledTicksThisSecond = 0;
    private static int  lastThrottledTicksPerSec  = 0;

    // Push cap: a mob pushes at most this many neighbours per tick; the rest of a dense crowd is
    // left alone until its next tick. -1 marks that no pushEntities window is open on this thread.
    private static final int MAX_PUSHES_PER_TICK = 8;
    private static final ThreadLocal<int[]> PUSH_WINDOW = ThreadLocal.withInitial(() -> new int[]{-1});

    // Goal throttle: the id of the mob that the last living-tick check found idle and beyond the
    // start distance, and whether the mob now in serverAiStep skips goal reselection.
    private static int goalThrottleCandidateId = -1;
    private static boolean goalSelectionThrottled = false;

    // Memory tracking — only updated once per second.
    private static long prevUsedBytes    = -1L;
    private static long lastAllocationRateMbPerSec = 0L;

    private AiAndMemoryOptimizerService() {}

    /**
     * The cached mod-presence flag is not cleared here.
     */
    public static void resetState() {
        serverTickCounter      = 0L;
        throttledTicksThisSecond = 0;
        lastThrottledTicksPerSec = 0;
        prevUsedBytes            = -1L;
        lastAllocationRateMbPerSec = 0L;
        goalThrottleCandidateId  = -1;
        goalSelectionThrottled   = false;
    }

    private static boolean isExternalTickThrottlerPresent() {
        // The lookup runs once and is cached. Any failure counts as not loaded, which leaves
        // throttling active.
        if (externalTickThrottlerLoaded == null) {
            try {
                var modList = ModList.get();
                externalTickThrottlerLoaded = modList != null
                        && (modList.isLoaded("itshallnottick") || modList.isLoaded("doespotatotick"));
            } catch (Throwable ignored) {
                externalTickThrottlerLoaded = false;
            }
        }
        return externalTickThrottlerLoaded;
    }

    public static void onServerTick() {
        serverTickCounter++;

        // Once per second (20 ticks) — update diagnostics.
        if (serverTickCounter % 20L == 0L) {
            // Publishes the finished one-second count and starts a new window.
            lastThrottledTicksPerSec = throttledTicksThisSecond;
            throttledTicksThisSecond = 0;

            // Memory: only calculate if trimmer is enabled.
            if (IxnoVoConfig.ENABLE_SMART_MEMORY_TRIMMER.get()) {
                Runtime rt    = Runtime.getRuntime();
                long used = rt.totalMemory() - rt.freeMemory();
                // -1 marks that there is no earlier sample yet, so the first pass only records
                // usage.
                if (prevUsedBytes >= 0 && used > prevUsedBytes) {
                    // Assumes 20 ticks are about one second. The rise is floored to whole MiB, so
                    // a 50 MiB increase reports 50.
                    lastAllocationRateMbPerSec = (used - prevUsedBytes) / (1024L * 1024L);
                } else if (prevUsedBytes >= 0) {
                    // When usage falls, for example after a collection, the previous rate is
                    // halved rather than reported as negative.
                    lastAllocationRateMbPerSec = Math.max(0L, lastAllocationRateMbPerSec / 2L);
                }
                prevUsedBytes = used;
            }
        }
    }

    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        goalThrottleCandidateId = -1;
        // Fast path: config guard.
        if (!IxnoVoConfig.ENABLE_DISTANT_AI_THROTTLING.get()) return;
        if (isExternalTickThrottlerPresent()) return;
        if (CompatibilityManager.isYielded("ai_throttle")) return;

        LivingEntity living = event.getEntity();
        if (living == null || living.m_9236_().m_5776_()) return;
        if (!(living instanceof Mob mob)) return;
        if (!(living.m_9236_() instanceof ServerLevel)) return;

        // Minimal must-tick check.
        if (!mob.m_6072_()
                || mob.m_8077_()
                || mob.f_20916_ > 0
                || !mob.m_20096_()
                || mob.m_20159_()
                || mob.m_20160_()
                || mob.m_21523_()
                || mob.m_5448_() != null
                || mob.m_5912_()
                || mob.m_20072_()
                || mob.m_20077_()
                || mob.m_6060_()) {
            return;
        }

        if (mob instanceof TamableAnimal tamable && tamable.m_21824_()) return;
        if (mob instanceof OwnableEntity ownable && ownable.m_21805_() != null) return;
        if (mob instanceof AbstractVillager || mob instanceof AbstractGolem
                || mob instanceof Bee || mob instanceof Allay) return;
        if (mob.m_6095_().m_204039_(ModTags.EntityTypes.EXEMPT_ENTITIES)) return;

        if (IxnoVoConfig.isEntityExemptByConfig(mob.m_6095_())) return;

        // Distance check — tight loop, no allocation, no synchronization.
        ServerLevel serverLevel = (ServerLevel) mob.m_9236_();
        List<ServerPlayer> players = serverLevel.m_6907_();
        if (players.isEmpty()) return;

        int startDist = IxnoVoConfig.AI_THROTTLE_START_DISTANCE.get();
        // Distances are compared squared, so no square root is needed. Example: a start distance
        // of 32 gives 1024.
        double nearDistanceSq = startDist * startDist;
        double minDistanceSq  = Double.MAX_VALUE;

        for (int i = 0; i < players.size(); i++) {
            ServerPlayer sp = players.get(i);
            if (sp.m_5833_()) continue;
            double d = sp.m_20280_(mob);
            // Any single player within the start distance keeps the mob ticking every tick.
            if (d <= nearDistanceSq) return; // player is near — don't throttle
            if (d < minDistanceSq) minDistanceSq = d;
        }

        // Still MAX_VALUE means every player was skipped by m_5833_, so there is no distance to
        // judge and the mob ticks normally.
        if (minDistanceSq == Double.MAX_VALUE) return;
        goalThrottleCandidateId = mob.m_19879_();

        // Four times the squared distance is twice the radius. With a start of 32, the far band
        // begins beyond 64 blocks.
        double farThreshSq = nearDistanceSq * 4.0;
        // Adding the entity id offsets each mob's phase so the skipped ticks are spread across
        // mobs instead of all landing on the same tick. Example: id 5 at counter 100 gives 105,
        // and 105 & 3 = 1, so in the far band this tick is cancelled.
        long stagger = mob.m_19879_() + serverTickCounter;

        if (minDistanceSq > farThreshSq) {
            // Very far — skip 3 out of 4 ticks.
            if ((stagger & 3L) != 0L) {
                event.setCanceled(true);
                throttledTicksThisSecond++;
            }
        } else {
            // At medium distance — skip every other tick.
            if ((stagger & 1L) != 0L) {
                event.setCanceled(true);
                throttledTicksThisSecond++;
            }
        }
    }

    public static int getLastThrottledTicksPerSec() { return lastThrottledTicksPerSec; }

    public static void beginPushEntities() {
        PUSH_WINDOW.get()[0] = 0;
    }

    public static void endPushEntities() {
        PUSH_WINDOW.get()[0] = -1;
    }

    /** Counts a push of the open window; true once the window is past the cap. */
    public static boolean shouldSkipExtraPush() {
        int[] window = PUSH_WINDOW.get();
        return window[0] >= 0 && ++window[0] > MAX_PUSHES_PER_TICK;
    }

    /**
     * A far idle mob (its living tick was judged just before its AI step) reselects goals on one
     * of every four of the ticks it runs; its running goals keep ticking.
     */
    public static void beginServerAiStep(Mob mob) {
        goalSelectionThrottled = mob.m_19879_() == goalThrottleCandidateId && (mob.f_19797_ & 3) != 0;
    }

    public static void endServerAiStep() {
        goalSelectionThrottled = false;
    }

    public static boolean isGoalSelectionThrottledNow() {
        return goalSelectionThrottled;
    }

    public static String getMemoryReport() {
        Runtime rt     = Runtime.getRuntime();
        long maxMb = rt.maxMemory()   / (1024L * 1024L);
        long totalMb   = rt.totalMemory() / (1024L * 1024L);
        long freeMb = rt.freeMemory()  / (1024L * 1024L);
        long usedMb   = totalMb - freeMb;
        long pct  = maxMb > 0 ? (usedMb * 100L / maxMb) : 0L;
        return "Heap Used: " + usedMb + " MB / " + maxMb + " MB (" + pct + "%)"
                + " | Allocated: " + totalMb + " MB"
                + " | Alloc Rate: ~" + lastAllocationRateMbPerSec + " MB/s"
                + " (Zero-GC-Stall Mode)";
    }
}
