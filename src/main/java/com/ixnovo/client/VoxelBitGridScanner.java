package com.ixnovo.client;

import com.ixnovo.nativecore.NativeFastBridge;
import com.ixnovo.util.SafeGuard;

import java.nio.LongBuffer;
import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Bitwise voxel scanner.
 * Packs the opaque full-cube blocks of an 8x8x8-section window around the camera
 * into a bit grid (64 longs per section) and uploads it to the native bridge.
 *
 * Unloaded, missing or all-air sections encode as zero bits (no occlusion).
 *
 * Scan strategy:
 *  - all-air sections are skipped without reading blocks,
 *  - each row of 16 blocks along X is accumulated into one mask before being
 *    merged into the section's words,
 *  - blocks are resolved by their global state id against a grow-on-demand lookup.
 */
public final class VoxelBitGridScanner {

    // Lookup indexed by global block-state id; built lazily, grown on demand.
    // 0 = unknown (compute), 1 = not a full opaque cube, 2 = full opaque cube.
    private static byte[] stateOpaqueLut = new byte[32768];

    // Zero-filled words for sections without occluding data, and a reused
    // scratch buffer for occupied sections.
    private static final long[] ZERO_WORDS = new long[NativeFastBridge.WORDS_PER_SEC];
    /**
     * Shared static scratch buffer, so calls to updateIfNeeded must never overlap.
     */
    private static final long[] TEMP_SEC_WORDS = new long[NativeFastBridge.WORDS_PER_SEC];

    private static Level lastScannedLevel = null;
    private static int lastOriginX = Integer.MIN_VALUE;
    private static int lastOriginY = Integer.MIN_VALUE;
    private static int lastOriginZ = Integer.MIN_VALUE;
    /**
     * With -100, the tick-interval check is open on the first call. The MIN_VALUE origins already
     * force that first scan.
     */
    private static long lastUploadTick = -100L;

    private VoxelBitGridScanner() {}

    /**
     * Makes the next updateIfNeeded rescan even if the camera has not moved, and drops what the
     * native side holds.
     */
    public static void reset() {
        lastScannedLevel = null;
        lastOriginX = Integer.MIN_VALUE;
        lastOriginY = Integer.MIN_VALUE;
        lastOriginZ = Integer.MIN_VALUE;
        lastUploadTick = -100L;
        NativeFastBridge.clearOcclusionCache();
    }

    public static void updateIfNeeded(Level level, Entity camera, long clientTick) {
        if (level == null || camera == null || SafeGuard.isTripped("client.voxelScanner")) return;
        try {
            // Floor comes before the shift so negative positions land in the right section: -0.5
            // floors to -1, and -1 >> 4 is section -1. A plain cast would give 0.
            int camSecX = (int) Math.floor(camera.m_20185_()) >> 4;
            int camSecY = (int) Math.floor(camera.m_20188_()) >> 4;
            int camSecZ = (int) Math.floor(camera.m_20189_()) >> 4;

            int minSecY = level.m_151560_();
            // The start is clamped into [minSecY, maxSecY] so all 8 rows stay inside the level.
            // For example, with minSecY -4 and a raw top of 20 (maxSecY 12), camera section 0
            // starts at -4 and camera section 18 starts at 12.
            int maxSecY = level.m_151561_() - NativeFastBridge.SEC_DIM;

            int startSecX = camSecX - 4;
            int startSecY = Math.max(minSecY, Math.min(maxSecY, camSecY - 4));
            int startSecZ = camSecZ - 4;

            // Block coordinate of the window's minimum corner, e.g. section 3 gives 48.
            int originX = startSecX << 4;
            int originY = startSecY << 4;
            int originZ = startSecZ << 4;

            boolean movedSection = (level != lastScannedLevel)
                    || (originX != lastOriginX) || (originY != lastOriginY) || (originZ != lastOriginZ);

            // Re-scan when the section window moves, otherwise at most once per 8 ticks.
            if (!movedSection && (clientTick - lastUploadTick) < 8L) return;

            ChunkSource chunkSource = level.m_7726_();
            LongBuffer dst = NativeFastBridge.getDirectVoxelLongBuffer();

            for (int sx = 0; sx < NativeFastBridge.SEC_DIM; sx++) {
                int worldChunkX = startSecX + sx;
                for (int sz = 0; sz < NativeFastBridge.SEC_DIM; sz++) {
                    int worldChunkZ = startSecZ + sz;
                    LevelChunk chunk = chunkSource.m_7131_(worldChunkX, worldChunkZ);
                    LevelChunkSection[] sections = (chunk != null) ? chunk.m_7103_() : null;

                    for (int sy = 0; sy < NativeFastBridge.SEC_DIM; sy++) {
                        // X varies fastest, then Z, then Y, with 3 bits each. For sx=1, sz=2, sy=3
                        // the index is 209 and wordBase is 13376. The buffer therefore needs 512 *
                        // 64 longs.
                        int secIdx = (sy << 3 | sz) << 3 | sx;
                        int wordBase = secIdx << 6;

                        LevelChunkSection section = null;
                        if (sections != null) {
                            // The sections array starts at minSecY. Indices outside it are treated
                            // as a missing section.
                            int idx = (startSecY + sy) - minSecY;
                            if (idx >= 0 && idx < sections.length) section = sections[idx];
                        }

                        if (section == null || section.m_188008_()) {
                            // Missing or all-air section: 512-byte zero upload
                            dst.position(wordBase);
                            dst.put(ZERO_WORDS, 0, NativeFastBridge.WORDS_PER_SEC);
                        } else {
                            // Rows only OR bits in, so the scratch buffer must be cleared for each
                            // section.
                            Arrays.fill(TEMP_SEC_WORDS, 0L);
                            for (int y = 0; y < 16; y++) {
                                int yBase = y << 8;
                                for (int z = 0; z < 16; z++) {
                                    int yzBase = yBase | (z << 4);
                                    // Bit index is y*256 + z*16 + x. A 16-bit row never straddles
                                    // a word. For example, y=1, z=5 gives yzBase 336, which is
                                    // word 5 at bit 16.
                                    int wordIdx = yzBase >> 6;
                                    int bitBase = yzBase & 48;

                                    long maskAcc = 0L;
                                    for (int x = 0; x < 16; x++) {
                                        BlockState state = section.m_62982_(x, y, z);
                                        if (isOpaqueFullCubeCached(state)) {
                                            // bitBase is at most 48 and x at most 15, so the shift
                                            // never exceeds 63.
                                            maskAcc |= 1L << (bitBase + x);
                                        }
                                    }
                                    if (maskAcc != 0L) {
                                        TEMP_SEC_WORDS[wordIdx] |= maskAcc;
                                    }
                                }
                            }
                            dst.position(wordBase);
                            dst.put(TEMP_SEC_WORDS, 0, NativeFastBridge.WORDS_PER_SEC);
                        }
                    }
                }
            }

            dst.position(0);
            NativeFastBridge.uploadBitGrid(originX, originY, originZ);

            // State is recorded only after a successful upload, so a failed scan is never treated
            // as current.
            lastScannedLevel = level;
            lastOriginX = originX;
            lastOriginY = originY;
            lastOriginZ = originZ;
            lastUploadTick = clientTick;
        } catch (Throwable t) {
            // Once tripped, later calls return at the isTripped check.
            SafeGuard.trip("client.voxelScanner", t);
        }
    }

    /** Cached lookup keyed by global block-state id. */
    private static boolean isOpaqueFullCubeCached(BlockState state) {
        if (state == null) return false;
        // Cheap gate: states that cannot occlude skip the lookup entirely.
        if (!state.m_60815_()) return false;
        int id = Block.m_49956_(state);
        // Negative ids cannot index the lookup, so they are recomputed on every call.
        if (id < 0) return computeIsFullOpaqueBlock(state);

        byte[] lut = stateOpaqueLut;
        if (id >= lut.length) {
            // Grows to at least double the length. For example, length 32768 with id 40000 becomes
            // 65536.
            int newLen = Math.max(id + 4096, lut.length * 2);
            lut = Arrays.copyOf(lut, newLen);
            stateOpaqueLut = lut;
        }
        byte cached = lut[id];
        if (cached != 0) return cached == 2;

        boolean full = computeIsFullOpaqueBlock(state);
        // Values 2 and 1 are stored so that 0 keeps meaning "not yet computed".
        lut[id] = (byte) (full ? 2 : 1);
        return full;
    }

    private static boolean computeIsFullOpaqueBlock(BlockState state) {
        try {
            // Non-occluding states and states with a block entity never count as blockers;
            // the rest must have a full-block shape.
            if (!state.m_60815_() || state.m_155947_()) return false;
            return Block.m_49916_(state.m_60768_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_));
        } catch (Throwable ignored) {
            // State threw while resolving its shape: occlude nothing.
            return false;
        }
    }
}
