package com.ixnovo.service;

import com.ixnovo.compat.CompatibilityManager;
import com.ixnovo.config.IxnoVoConfig;
import com.ixnovo.nativecore.NativeFastBridge;
import com.ixnovo.util.SafeGuard;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Per-thread recipe lookup cache.
 *
 * Key = signature mixed from the recipe type identity, the number of inspected slots and, per slot,
 * the item id, slot index and a tag-present marker.
 *
 * Each slot of the table holds two entries (A is most recent, B older); a separate table remembers
 * signatures of single-slot cooking inputs that matched no recipe. Tables are cleared when the global
 * epoch or the recipe manager identity changes.
 */
public final class RecipeFastCacheService {

    private RecipeFastCacheService() {}

    private static final int SLOTS     = 64;
    private static final int MASK      = SLOTS - 1;
    private static final int NEG_SLOTS = 64;
    private static final int NEG_MASK  = NEG_SLOTS - 1;

    private static final AtomicInteger GLOBAL_EPOCH   = new AtomicInteger(1);
    private static final AtomicLong    TOTAL_HITS     = new AtomicLong(0L);

    private static final class ThreadSlotTable {
        int seenEpoch  = 0;
        int lastRecipeManagerId = 0;

        final long[] keysA = new long[SLOTS];
        final Recipe<?>[] valsA = new Recipe[SLOTS];
        final long[] keysB = new long[SLOTS];
        final Recipe<?>[] valsB = new Recipe[SLOTS];
        final long[] negKeys = new long[NEG_SLOTS];

        /**
         * A key of 0 marks an empty entry, which is why computeSignature never returns 0 for
         * cacheable input.
         */
        void clearAll(int epoch, int managerId) {
            this.seenEpoch           = epoch;
            this.lastRecipeManagerId = managerId;

            for (int i = 0; i < SLOTS; i++) {
                keysA[i]  = 0L;
                valsA[i] = null;
                keysB[i]  = 0L;
                valsB[i] = null;
            }

            for (int i = 0; i < NEG_SLOTS; i++) negKeys[i] = 0L;
        }
    }

    private static final ThreadLocal<ThreadSlotTable> LOCAL_TABLE = new ThreadLocal<>() {
        @Override protected ThreadSlotTable initialValue() {
            return new ThreadSlotTable();
        }
    };

    public static void invalidateAll() {
        GLOBAL_EPOCH.incrementAndGet();
    }

    public static long getTotalHits() {
        return TOTAL_HITS.get();
    }

    public static boolean isEnabled() {
        return !SafeGuard.isTripped("common.recipeCache") && IxnoVoConfig.isLoaded() && IxnoVoConfig.ENABLE_RECIPE_FAST_CACHE.get() && !CompatibilityManager.isYielded("recipe_cache");
    }

    private static boolean isSingleSlotCookingType(RecipeType<?> type) {
        return type == RecipeType.f_44108_ || type == RecipeType.f_44109_ || type == RecipeType.f_44110_|| type == RecipeType.f_44111_;
    }

    /**
     * Returns 0 when the input can't be cached, -1 when every inspected slot is empty.
     */
    public static long computeSignature(RecipeType<?> type, Container container) {
        if (type == null || container == null) return 0L;

        int invSize = container.m_6643_();
        // Only containers with 1 to 16 slots are cached; anything else gets the uncacheable marker
        // 0.
        if (invSize <= 0 || invSize > 16) return 0L;

        // Cooking types hash slot 0 only; other types hash every slot.
        int inspectSlots = (isSingleSlotCookingType(type) && invSize >= 1) ? 1 : invSize;

        // Type identity goes in the high 32 bits and the inspected slot count in the low bits.
        long h = ((long) System.identityHashCode(type) << 32) ^ inspectSlots;

        boolean hasAnyItem = false;

        for (int i = 0; i < inspectSlots; i++) {
            ItemStack stack = container.m_8020_(i);

            if (stack == null || stack.m_41619_()) {
                // An empty slot still mixes in its index, so empty slots at different positions
                // give different signatures.
                h = NativeFastBridge.mix64(h, 0x100000000L + i);
                continue;
            }

            hasAnyItem = true;
            int itemId = Item.m_41393_(stack.m_41720_());
            int tagMarker = stack.m_41782_() ? 1 : 0;

            // Example: item id 5 in slot 3 with a tag gives 5<<8 | 3<<2 | 1 = 1293.
            long token = ((long) itemId << 8) | (i & 0xF) << 2 | tagMarker;

            h = NativeFastBridge.mix64(h, token);
        }

        if (!hasAnyItem) return -1L;

        // 0 and -1 are reserved markers
        return (h == 0L || h == -1L) ? 0x5555555555555555L : h;
    }

    /**
     * Returns null on a cache miss, {@code Optional.empty()} for a known empty result.
     */
    @SuppressWarnings("unchecked")
    public static <C extends Container, T extends Recipe<C>> Optional<T> tryLookup(Object recipeManagerRef, RecipeType<T> type,  C container, Level level,long sig) {
        // Every inspected slot is empty, so an empty result is returned without touching the
        // table.
        if (sig == -1L) { return Optional.empty();}

        // Null means a miss; the caller then resolves the recipe itself.
        if (sig == 0L || level == null) { return null;}

        int epoch  = GLOBAL_EPOCH.get();
        int managerId = System.identityHashCode(recipeManagerRef);

        ThreadSlotTable tbl = LOCAL_TABLE.get();
        if (tbl.seenEpoch != epoch || tbl.lastRecipeManagerId != managerId) {
            tbl.clearAll(epoch, managerId);
            return null;
        }

        int slot = (int)(sig ^ (sig >>> 32)) & MASK;

        if (tbl.keysA[slot] == sig) {
            Recipe<?> cand = tbl.valsA[slot];
            // A hit also needs the candidate's m_5818_ check on this container and level to pass,
            // so a matching signature alone is not enough.
            if (cand != null && ((Recipe<C>) cand).m_5818_(container, level)) {
                TOTAL_HITS.lazySet(TOTAL_HITS.get() + 1);

                return Optional.of((T) cand);
            }
        }

        if (tbl.keysB[slot] == sig) {
            Recipe<?> cand = tbl.valsB[slot];

            if (cand != null && ((Recipe<C>) cand).m_5818_(container, level)) {
                // A hit in B swaps it into A and moves the old A entry down to B.
                tbl.keysB[slot] = tbl.keysA[slot];
                tbl.valsB[slot] = tbl.valsA[slot];
                tbl.keysA[slot] = sig;
                tbl.valsA[slot] = cand;

                TOTAL_HITS.lazySet(TOTAL_HITS.get() + 1);
                return Optional.of((T) cand);
            }
        }

        // These conditions match the ones in recordResult, so an empty result is only trusted for
        // the same kind of input it was stored for.
        if (isSingleSlotCookingType(type) && container.m_6643_() >= 1) {
            ItemStack in0 = container.m_8020_(0);

            if (in0 != null && !in0.m_41619_() && !in0.m_41782_() && !in0.m_41768_()) {
                // Shifting by 29 instead of 32 spreads negative entries differently from the main
                // table.
                int negSlot = (int)(sig ^ (sig >>> 29)) & NEG_MASK;

                if (tbl.negKeys[negSlot] == sig) {
                    TOTAL_HITS.lazySet(TOTAL_HITS.get() + 1);

                    return Optional.empty();
                }
            }
        }

        return null;
    }

    /**
     * store result.
     *
     * @param recipeManagerRef  identity object of the recipe manager
     * @param type              recipe type, decides whether an empty result is cached
     * @param container         crafting inventory checked before caching an empty result
     * @param sig               signature computed by {@link #computeSignature}
     * @param result            the resolved optional; {@code Optional.empty()} is only
     *                          cached for single-slot cooking types
     */
    @SuppressWarnings("unchecked")
    public static <C extends Container, T extends Recipe<C>> void recordResult(Object recipeManagerRef, RecipeType<T> type,
                                                                               C container, long sig, Optional<T> result) {
        // 0 and -1 are never stored, because 0 is the empty-entry key and -1 is answered before
        // any lookup.
        if (sig == 0L || sig == -1L || result == null) { return; }

        int epoch  = GLOBAL_EPOCH.get();
        int managerId = System.identityHashCode(recipeManagerRef);

        ThreadSlotTable tbl = LOCAL_TABLE.get();
        if (tbl.seenEpoch != epoch || tbl.lastRecipeManagerId != managerId) {
            tbl.clearAll(epoch, managerId);
        }

        if (result.isPresent()) {
            T found = result.get();
            int slot = (int)(sig ^ (sig >>> 32)) & MASK;

            // If A already holds this signature, only its value is replaced; otherwise A moves to
            // B and the old B is dropped.
            if (tbl.keysA[slot] != sig) {
                tbl.keysB[slot] = tbl.keysA[slot];
                tbl.valsB[slot] = tbl.valsA[slot];

                tbl.keysA[slot] = sig;
            }

            tbl.valsA[slot] = found;
        } else if (isSingleSlotCookingType(type) && container.m_6643_() >= 1) {
            ItemStack in0 = container.m_8020_(0);

            // Empty results are remembered only for inputs that pass this same check in tryLookup.
            if (in0 != null && !in0.m_41619_() && !in0.m_41782_() && !in0.m_41768_()) {
                int negSlot = (int)(sig ^ (sig >>> 29)) & NEG_MASK;

                tbl.negKeys[negSlot] = sig;
            }
        }
    }
}
