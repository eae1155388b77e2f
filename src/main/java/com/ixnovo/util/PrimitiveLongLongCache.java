/*
 * Maps long keys to long values as a bounded cache: keys hash by Fibonacci multiplication into a
 * power-of-two table, and lookups and inserts probe the same 17-slot window, so an insert that
 * finds no room reuses an expired slot or the window's last slot. For putExpiring, a non-negative
 * value v expires after tick v >>> 1. One TableState holds the arrays and is replaced only by
 * ensureCapacityAndClear; getOrDefault tallies hits and misses for getHitRatePercent.
 */
package com.ixnovo.util;

import java.util.Arrays;

/**
 * Open-addressing long-to-long table with linear probing limited to 17 slots; a put that finds
 * no free slot there evicts an entry, and a full table is cleared instead of grown. Counters and
 * size are plain fields.
 */
public final class PrimitiveLongLongCache {

    /**
     * Marks a free slot; a caller key equal to it is stored as Long.MIN_VALUE + 1, so those two
     * keys share one entry.
     */
    private static final long EMPTY_KEY = Long.MIN_VALUE;

    private static final long FIBONACCI_GAMMA = 0x9E3779B97F4A7C15L;

    /**
     * Replaced as a whole so the arrays, mask and shift always match each other.
     */
    private volatile TableState state;

    private long hits;
    private long misses;

    private static final class TableState {
        final long[] keys;
        final long[] values;
        final int mask;
        final int shift;
        final int maxFill;
        int size;

        TableState(final int cap) {
            this.keys = new long[cap];
            this.values = new long[cap];
            Arrays.fill(this.keys, EMPTY_KEY);
            this.mask = cap - 1;
            // The shift keeps the top log2(cap) bits of the hash: cap 1024 gives shift 54 and
            // indexes 0 to 1023.
            this.shift = 64 - Integer.numberOfTrailingZeros(cap);
            // Three quarters of capacity: 768 for 1024.
            this.maxFill = (cap * 3) >>> 2;
            this.size = 0;
        }
    }

    public PrimitiveLongLongCache(final int expectedEntries) {
        this.state = new TableState(computeTablePowerOfTwo(expectedEntries));
    }

    /**
     * Doubles from 256 until reaching twice the expected entries, capped at 1 << 20: 512 entries
     * give 1024, 100 give 256.
     */
    private static int computeTablePowerOfTwo(final int expectedEntries) {
        int cap = 256;
        final int target = Math.max(256, expectedEntries * 2);
        while (cap < target && cap < (1 << 20)) {
            cap <<= 1;
        }
        return cap;
    }

    public void ensureCapacityAndClear(final int desiredMaxEntries) {
        final int requiredCap = computeTablePowerOfTwo(desiredMaxEntries);
        final TableState current = this.state;
        // An unchanged size reuses the arrays via clear; any other size allocates a fresh state,
        // dropping all entries.
        if (current.keys.length != requiredCap) {
            this.state = new TableState(requiredCap);
        } else {
            clear();
        }
    }

    public long getOrDefault(final long rawKey, final long defaultValue) {
        final TableState s = this.state;
        final long key = rawKey == EMPTY_KEY ? Long.MIN_VALUE + 1 : rawKey;
        final long[] kTab = s.keys;
        final int m = s.mask;
        int idx = (int) (key * FIBONACCI_GAMMA >>> s.shift) & m;

        // At most 17 slots are examined; put never places a key farther than that.
        for (int probes = 0; probes <= 16; probes++) {
            final long k = kTab[idx];
            if (k == key) {
                hits++;
                return s.values[idx];
            }
            // An empty slot ends the search because put fills the first empty slot in the window
            // and entries are never removed one by one.
            if (k == EMPTY_KEY) {
                misses++;
                return defaultValue;
            }
            idx = (idx + 1) & m;
        }
        misses++;
        return defaultValue;
    }

    public void put(final long rawKey, final long value) {
        putExpiring(rawKey, value, -1L);
    }

    public void putExpiring(final long rawKey, final long value, final long currentTick) {
        final TableState s = this.state;
        // Reaching maxFill empties the whole table before this insert instead of growing it.
        if (s.size >= s.maxFill) {
            clear();
        }

        final long key = rawKey == EMPTY_KEY ? Long.MIN_VALUE + 1 : rawKey;
        final long[] kTab = s.keys;
        final long[] vTab = s.values;
        final int m = s.mask;
        int idx = (int) (key * FIBONACCI_GAMMA >>> s.shift) & m;

        int expiredCandidateIdx = -1;

        for (int probes = 0; probes <= 16; probes++) {
            final long k = kTab[idx];

            if (k == EMPTY_KEY) {
                // An earlier expired slot is preferred over this empty one; size stays unchanged
                // since that slot was already counted.
                if (expiredCandidateIdx >= 0) {
                    kTab[expiredCandidateIdx] = key;
                    vTab[expiredCandidateIdx] = value;
                } else {
                    kTab[idx] = key;
                    vTab[idx] = value;
                    s.size++;
                }
                return;
            }

            if (k == key) {
                vTab[idx] = value;
                return;
            }

            // Only the first expired slot is remembered, and negative values never expire; value
            // 42 has expiry tick 21, so it is reusable once currentTick is 22.
            if (currentTick >= 0 && expiredCandidateIdx < 0) {
                final long existingVal = vTab[idx];
                if (existingVal >= 0) {
                    final long expiryTick = (existingVal >>> 1);
                    if (expiryTick < currentTick) {
                        expiredCandidateIdx = idx;
                    }
                }
            }
            idx = (idx + 1) & m;
        }

        // With no expired slot, the last slot of the probe window is overwritten, so the new key
        // stays reachable.
        final int targetIdx = expiredCandidateIdx >= 0 ? expiredCandidateIdx : (idx - 1) & m;
        kTab[targetIdx] = key;
        vTab[targetIdx] = value;
    }

    /**
     * Only keys are reset; stale values are unreachable and get overwritten on reuse.
     */
    public void clear() {
        final TableState s = this.state;
        if (s.size > 0) {
            Arrays.fill(s.keys, EMPTY_KEY);
            s.size = 0;
        }
    }

    public int size() {
        return this.state.size;
    }

    public int capacity() {
        return this.state.keys.length;
    }

    /**
     * Reports 100 before any lookup; 3 hits and 1 miss give 75.
     */
    public int getHitRatePercent() {
        final long total = hits + misses;
        return total <= 0 ? 100 : (int) ((hits * 100L) / total);
    }

    public void resetTelemetry() {
        hits = 0;
        misses = 0;
    }
}
