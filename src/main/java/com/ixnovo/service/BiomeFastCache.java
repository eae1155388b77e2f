/*
 * Caches resolved biome holders per thread in a 512-slot direct-mapped table, so repeated lookups
 * of one block position against the same biome manager can skip resolution. tryGet returns null on
 * a miss, after which a resolved holder can be handed to store. A thread's table is wiped when the
 * shared epoch (bumped by invalidateAll), the manager's identity hash or the time bucket differs
 * from what the table last recorded. isEnabled combines the safeguard, config and compatibility
 * checks.
 */
package com.ixnovo.service;

import com.ixnovo.compat.CompatibilityManager;
import com.ixnovo.config.IxnoVoConfig;
import com.ixnovo.nativecore.NativeFastBridge;
import com.ixnovo.util.SafeGuard;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;

/**
 * Per-thread biome holder cache keyed by packed block pos and biome manager identity. A table is reset when the
 * global epoch changes, the manager changes, or the ~2 second time bucket rolls over.
 */
public final class BiomeFastCache {

    private BiomeFastCache() {}

    /**
     * SLOTS must stay a power of two so that ANDing with MASK yields an index in 0..511.
     */
    private static final int SLOTS = 512;
    private static final int MASK  = SLOTS - 1;

    /**
     * The epoch starts at 1 while a new table records 0, so every thread's first call resets its
     * table.
     */
    private static final AtomicInteger GLOBAL_EPOCH   = new AtomicInteger(1);
    private static final AtomicLong    TOTAL_HITS     = new AtomicLong(0L);

    private static final class LocalBiomeTable {
        int  seenEpoch = 0;
        int  managerId = 0;
        long windowBucket = -1L;

        final long[]   posKeys = new long[SLOTS];
        final Holder[] holders = new Holder[SLOTS];

        void reset(int epoch, int mgrId, long bucket) {
            this.seenEpoch     = epoch;
            this.managerId     = mgrId;
            this.windowBucket  = bucket;

            for (int i = 0; i < SLOTS; i++) {
                // Long.MIN_VALUE marks an empty slot, which is why positions packing to
                // Long.MIN_VALUE are refused by both tryGet and store.
                posKeys[i] = Long.MIN_VALUE;
                holders[i] = null;
            }
        }
    }

    private static final ThreadLocal<LocalBiomeTable> LOCAL = new ThreadLocal<>() {
        @Override
        protected LocalBiomeTable initialValue() {
            return new LocalBiomeTable();
        }
    };

    public static void invalidateAll() {
        GLOBAL_EPOCH.incrementAndGet();
    }

    public static long getTotalHits() {
        return TOTAL_HITS.get();
    }

    public static boolean isEnabled() {
        return !SafeGuard.isTripped("common.biomeCache")
                && IxnoVoConfig.isLoaded()
                && IxnoVoConfig.ENABLE_BIOME_FAST_CACHE.get()
                && !CompatibilityManager.isYielded("biome_cache");
    }

    /**
     * Try to get a cached biome holder for the given lookup.
     * Returns null on miss.
     */
    public static Holder<Biome> tryGet(BiomeManager manager, BlockPos pos) {
        if (manager == null || pos == null) return null;

        int epoch  = GLOBAL_EPOCH.get();
        int mgrId  = System.identityHashCode(manager);
        // Shifting by 11 groups milliseconds into 2048 ms buckets: 2048 and 4095 both give bucket
        // 1, while 4096 gives bucket 2.
        long bucket = System.currentTimeMillis() >>> 11;

        LocalBiomeTable tbl = LOCAL.get();
        if (tbl.seenEpoch != epoch || tbl.managerId != mgrId
                || tbl.windowBucket != bucket) {
            tbl.reset(epoch, mgrId, bucket);
            // A freshly reset table holds nothing, so the lookup misses without probing.
            return null;
        }

        long packedPos = pos.m_121878_();
        if (packedPos == Long.MIN_VALUE) return null;

        long mixed = NativeFastBridge.mix64(packedPos, mgrId);
        // XOR-folding the high half into the low half lets the upper bits of the mixed value
        // affect the slot index.
        int slot = (int)(mixed ^ (mixed >>> 32)) & MASK;

        // Only the position is compared, because the table is reset whenever the manager changes.
        if (tbl.posKeys[slot] == packedPos) {
            Holder<Biome> h = tbl.holders[slot];
            if (h != null) {
                TOTAL_HITS.lazySet(TOTAL_HITS.get() + 1);
                return h;
            }
        }

        return null;
    }

    /**
     * Store a resolved biome holder in this thread's cache.
     */
    public static void store(BiomeManager manager, BlockPos pos, Holder<Biome> holder) {
        if (manager == null || pos == null || holder == null) return;

        long packedPos = pos.m_121878_();
        if (packedPos == Long.MIN_VALUE) return;

        int epoch   = GLOBAL_EPOCH.get();
        int mgrId   = System.identityHashCode(manager);
        long bucket = System.currentTimeMillis() >>> 11;
        LocalBiomeTable tbl = LOCAL.get();

        if (tbl.seenEpoch != epoch || tbl.managerId != mgrId
                || tbl.windowBucket != bucket) {
            // Unlike tryGet, store goes on to write after a reset, so the new holder becomes the
            // first entry of the fresh table.
            tbl.reset(epoch, mgrId, bucket);
        }

        long mixed = NativeFastBridge.mix64(packedPos, mgrId);
        int  slot  = (int)(mixed ^ (mixed >>> 32)) & MASK;

        // Any position already in this slot is overwritten, so colliding positions evict each
        // other.
        tbl.posKeys[slot] = packedPos;
        tbl.holders[slot] = holder;
    }
}
