package com.ixnovo.nativecore;

import com.ixnovo.util.PrimitiveLongLongCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * NativeFastBridge - JNI bridge to the bundled native occlusion library.
 *
 * Features:
 * - Extracts the bundled native library from the JAR resources at runtime (win32-x86-64 / linux-x86-64)
 *   and loads it.
 * - Pure Java fallback: if no native library is available, occlusion is resolved with 3D-DDA
 *   voxel raycasts over the same bit-grid.
 * - The voxel bit-grid lives in a direct off-heap buffer shared with the native code.
 */
public final class NativeFastBridge {
    private static final Logger LOGGER = LogManager.getLogger("ixnovo");

    // Bit-grid dimensions: 128x128x128 voxels, one bit each, split into 8x8x8 sections of 16x16x16 voxels
    public static final int GRID_DIM = 128;
    public static final int SEC_DIM = 8;
    public static final int WORDS_PER_SEC = 64; // 16*16*16 = 4096 bits = 64 longs
    public static final int TOTAL_SECTIONS = 512; // 8*8*8
    public static final int TOTAL_WORDS = 32768; // 512 * 64
    public static final int GRID_BYTES = 262144; // 32768 * 8bytes

    /**
     * initialized is set before the load is attempted, so a failed load is never retried.
     * nativeLoaded only ever goes from true to false after that.
     */
    private static volatile boolean initialized = false;
    private static volatile boolean nativeLoaded = false;
    private static volatile boolean runtimeEnabled = true;
    private static volatile int cpuCapsMask = 0;
    private static volatile String activeBackendLabel = "Java-BitGrid-DDA";
    private static volatile Thread renderOwnerThread;

    // Temporal entity visibility: the last verdict per entity id, trusted for TEMPORAL_TTL_NANOS.
    private static final int TEMPORAL_SLOTS = 4096;
    private static final long TEMPORAL_TTL_NANOS = 100_000_000L;
    private static final int[] temporalIds = new int[TEMPORAL_SLOTS];
    private static final long[] temporalStamps = new long[TEMPORAL_SLOTS];
    private static final boolean[] temporalVisible = new boolean[TEMPORAL_SLOTS];

    // Packed-light cache of the render thread: an entry answers only in the tick it was written.
    private static final int LIGHT_SLOTS = 4096;
    private static final long[] lightKeys = new long[LIGHT_SLOTS];
    private static final long[] lightTicks = new long[LIGHT_SLOTS];
    private static final int[] lightValues = new int[LIGHT_SLOTS];

    // One screen pixel at the default 70-degree vertical view on 1080 lines, in radians.
    private static final double PIXEL_ANGLE = Math.toRadians(70.0) / 1080.0;

    // =========================================================
    // 128x128x128 off-heap voxel bit-grid (262,144 bytes)
    // =========================================================
    private static final ByteBuffer DIRECT_VOXEL_BUFFER = ByteBuffer.allocateDirect(GRID_BYTES).order(ByteOrder.nativeOrder());
    private static final LongBuffer DIRECT_VOXEL_LONGS = DIRECT_VOXEL_BUFFER.asLongBuffer();

    /**
     * Per-section state, indexed like the bit-grid sections: 0 empty, 1 mixed, 2 fully solid. It
     * is only meaningful after uploadBitGrid has run the fallback path.
     */
    private static final byte[] fallbackSecState = new byte[TOTAL_SECTIONS];
    /**
     * Values pack (expiryTick << 1) | occludedBit; -1 marks a miss.
     */
    private static final PrimitiveLongLongCache fallbackCache = new PrimitiveLongLongCache(16384);
    private static volatile boolean fallbackGridValid = false;
    private static volatile int fallbackOriginX = Integer.MIN_VALUE, fallbackOriginY = Integer.MIN_VALUE, fallbackOriginZ = Integer.MIN_VALUE;

    // JNI entry points implemented by the bundled native library
    private static native int nativeInit();
    private static native void nativeClearCache();
    private static native int nativeUploadBitGrid(ByteBuffer voxelBuffer, int originX, int originY, int originZ);

    private static native int nativeCheckAabbOccluded(
            long cacheKey, long currentTick, long expiryTicks,
            double camX, double camY, double camZ,
            double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
            int endManhattanGuard
    );

    private static native boolean nativeIsBehindCameraFma(
            double dx, double dy, double dz,
            double lookX, double lookY, double lookZ,
            double negMargin
    );

    private static native int nativeBatchCullAvx2(
            ByteBuffer directBatchBuffer, int count,
            float camX, float camY, float camZ,
            float lookX, float lookY, float lookZ,
            float negBackMargin
    );

    private static native long nativeComputeFrameStats(long[] recentFrameNs, int count);
    private static native long nativeGetTelemetryPacked();

    private NativeFastBridge() {}

    public static synchronized void initOnce() {
        if (initialized) {
            return;
        }
        initialized = true;
        // The client suite starts this from its setup work, which runs on the render thread.
        renderOwnerThread = Thread.currentThread();

        try {
            String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
            String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);

            // Only 64-bit x86 gets a native library, for example "amd64" or "x86_64"; ARM names
            // are excluded even though they contain "64".
            boolean isX64 = arch.contains("64") && !arch.contains("aarch64") && !arch.contains("arm");
            if (isX64) {
                String resPath = null;
                String fileName = null;

                if (os.contains("win")) {
                    resPath = "/natives/win32-x86-64/ixnovo_native_x64.dll";
                    fileName = "ixnovo_native_x64.dll";
                } else if (os.contains("linux")) {
                    resPath = "/natives/linux-x86-64/libfastvalus_native_x64.so";
                    fileName = "libfastvalus_native_x64.so";
                }

                if (resPath != null) {
                    InputStream in = NativeFastBridge.class.getResourceAsStream(resPath);
                    if (in != null) {
                        try {
                            File outFile = extractNativeLibrary(in, fileName);
                            if (outFile != null && outFile.exists()) {
                                System.load(outFile.getAbsolutePath());

                                // Caps bits: 2 picks AVX2 over SSE2, 4 adds FMA3, 1 adds POPCNT.
                                // For example, mask 7 gives "AVX2+FMA3+POPCNT".
                                cpuCapsMask = nativeInit();

                                // Set only after nativeInit returns; if either the load or the
                                // init throws, the catch below keeps the Java fallback.
                                nativeLoaded = true;

                                String simdTag = (cpuCapsMask & 2) != 0 ? "AVX2" : "SSE2";
                                if ((cpuCapsMask & 4) != 0) simdTag += "+FMA3";
                                if ((cpuCapsMask & 1) != 0) simdTag += "+POPCNT";

                                activeBackendLabel = "Rust+C++20+ASM(" + simdTag + ")";
                                LOGGER.info("[IxnoVo Native] Loaded polyglot native engine [{}] from {}", activeBackendLabel, outFile.getName());
                            }
                        } finally {
                            try { in.close(); } catch (Throwable ignored) {}
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Catches Throwable so that link errors from System.load fall back to Java instead of
            // propagating.
            nativeLoaded = false;
            activeBackendLabel = "Java-BitGrid-DDA";
            LOGGER.info("[IxnoVo Native] Using Java off-heap BitGrid DDA fallback ({})", t.getClass().getSimpleName());
        }
    }

    private static File extractNativeLibrary(InputStream in, String fileName) throws Exception {
        byte[] bytes = readAllBytes(in);
        // A resource under 1024 bytes is not loaded; returning null leaves the Java fallback
        // active without any log line.
        if (bytes.length < 1024) {
            return null;
        }

        File dir = new File("config", "ixnovo-natives-5.2.0");
        if (!dir.exists() && !dir.mkdirs()) {
            dir = new File(System.getProperty("java.io.tmpdir"), "ixnovo-natives-5.2.0");
            dir.mkdirs();
        }

        File target = new File(dir, fileName);
        // An existing file is reused only when it holds exactly the resource's bytes.
        if (!target.exists() || !Arrays.equals(Files.readAllBytes(target.toPath()), bytes)) {
            try {
                writeBytes(target, bytes);
            } catch (Throwable lockedBySecondInstance) {
                // If the shared target cannot be written, a uniquely named copy in the same folder
                // is used and deleted on JVM exit.
                File unique = File.createTempFile("ixnovo_native_", "_" + fileName, dir);
                unique.deleteOnExit();
                writeBytes(unique, bytes);
                return unique;
            }
        }
        return target;
    }

    private static byte[] readAllBytes(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(65536);
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void writeBytes(File file, byte[] data) throws Exception {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(data);
        } finally {
            fos.close();
        }
    }

    public static boolean isNativeLoaded() {
        return nativeLoaded;
    }

    public static void setRuntimeEnabled(boolean enabled) {
        runtimeEnabled = enabled;
    }

    public static boolean isRuntimeEnabled() {
        return runtimeEnabled;
    }

    /**
     * Reports this label when the feature is turned off, even if the native library is loaded.
     */
    public static String getBackendLabel() {
        if (!runtimeEnabled) return "Vanilla-Clip-Fallback";
        return activeBackendLabel;
    }

    public static int getCpuCapsMask() {
        return cpuCapsMask;
    }

    /** Direct LongBuffer view of the voxel bit-grid, filled by callers before uploadBitGrid */
    public static LongBuffer getDirectVoxelLongBuffer() {
        // Shares memory with DIRECT_VOXEL_BUFFER in native byte order. Words written here are
        // exactly what nativeUploadBitGrid and the fallback read.
        return DIRECT_VOXEL_LONGS;
    }

    public static void clearOcclusionCache() {
        if (nativeLoaded) {
            try {
                nativeClearCache();
                return;
            } catch (Throwable ignored) {}
        }
        fallbackCache.clear();
    }

    // =========================================================
    // Bit-grid upload and occlusion queries
    // =========================================================

    /**
     * Upload the 128x128x128 bit-grid to the native core, or precompute section states for the Java fallback.
     * Returns the number of non-empty sections in the fallback case.
     */
    public static int uploadBitGrid(int originX, int originY, int originZ) {
        if (!runtimeEnabled) return 0;
        if (nativeLoaded) {
            try {
                return nativeUploadBitGrid(DIRECT_VOXEL_BUFFER, originX, originY, originZ);
            } catch (Throwable t) {
                // A native failure switches to the Java fallback for the rest of the process, and
                // this call goes on to build the fallback state from the same buffer.
                nativeLoaded = false;
                activeBackendLabel = "Java-BitGrid-DDA";
            }
        }

        // Java DDA Section Mask Preprocessing
        fallbackGridValid = false;
        int nonEmpty = 0;
        for (int sec = 0; sec < TOTAL_SECTIONS; sec++) {
            // Each section holds 64 words, so section 3 starts at word 192.
            int baseWord = sec << 6;
            int ones = 0;
            for (int w = 0; w < WORDS_PER_SEC; w++) {
                ones += Long.bitCount(DIRECT_VOXEL_LONGS.get(baseWord + w));
            }
            if (ones == 0) {
                fallbackSecState[sec] = 0; // Empty
            } else if (ones >= 4096) {
                fallbackSecState[sec] = 2; // Fully solid
                nonEmpty++;
            } else {
                fallbackSecState[sec] = 1; // Mixed
                nonEmpty++;
            }
        }
        fallbackOriginX = originX;
        fallbackOriginY = originY;
        fallbackOriginZ = originZ;
        fallbackGridValid = true;
        return nonEmpty;
    }

    /**
     * Returns 1 if the box is occluded from the camera, 0 if visible, or -1 if it cannot be decided.
     */
    public static int checkAabbOccluded(
            long cacheKey, long currentTick, long expiryTicks,
            double camX, double camY, double camZ,
            double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
            int endManhattanGuard
    ) {
        // -1 lets callers treat the box as undecided while the feature is off.
        if (!runtimeEnabled) return -1;
        if (nativeLoaded) {
            try {
                return nativeCheckAabbOccluded(
                        cacheKey, currentTick, expiryTicks,
                        camX, camY, camZ, minX, minY, minZ, maxX, maxY, maxZ,
                        endManhattanGuard
                );
            } catch (Throwable t) {
                nativeLoaded = false;
                activeBackendLabel = "Java-BitGrid-DDA";
            }
        }
        return checkAabbOccludedFallback(cacheKey, currentTick, expiryTicks, camX, camY, camZ, minX, minY, minZ, maxX, maxY, maxZ, endManhattanGuard);
    }

    public static boolean isBehindCameraPlane(double dx, double dy, double dz, double distSq, double lookX, double lookY, double lookZ, double negMargin) {
        // Points within 2.5 blocks (6.25 = 2.5 squared) never count as behind, whatever their
        // direction.
        if (distSq <= 6.25) return false;
        double dot = dx * lookX + dy * lookY + dz * lookZ;
        return dot < negMargin;
    }

    public static boolean checkBehindCameraHardwareFma(
            double dx, double dy, double dz,
            double lookX, double lookY, double lookZ,
            double negMargin
    ) {
        if (nativeLoaded && runtimeEnabled) {
            try {
                return nativeIsBehindCameraFma(dx, dy, dz, lookX, lookY, lookZ, negMargin);
            } catch (Throwable ignored) {}
        }
        return isBehindCameraPlane(dx, dy, dz, dx * dx + dy * dy + dz * dz, lookX, lookY, lookZ, negMargin);
    }

    public static int batchCullAvx2(
            ByteBuffer directBatchBuffer, int count,
            float camX, float camY, float camZ,
            float lookX, float lookY, float lookZ,
            float negBackMargin
    ) {
        // -1 means not handled; there is no Java batch path, and a count of 0 also yields -1.
        if (nativeLoaded && runtimeEnabled && count > 0) {
            try {
                return nativeBatchCullAvx2(
                        directBatchBuffer, count,
                        camX, camY, camZ, lookX, lookY, lookZ, negBackMargin
                );
            } catch (Throwable ignored) {
                // Unlike the occlusion and upload paths, a batch failure leaves nativeLoaded set.
                return -1;
            }
        }
        return -1;
    }

    public static long computeFrameStatsPacked(long[] recentFrameNs, int count) {
        if (nativeLoaded && count >= 4) {
            try {
                return nativeComputeFrameStats(recentFrameNs, count);
            } catch (Throwable ignored) {
                return 0L;
            }
        }
        return 0L;
    }

    /** Whether the calling thread is the one that renders (the one that started this bridge). */
    public static boolean isRenderOwnerThread() {
        return Thread.currentThread() == renderOwnerThread;
    }

    /** The top 12 bits of the multiplicative hash: one of the 4096 temporal slots. */
    private static int temporalSlot(int entityId) {
        return (entityId * 0x9E3779B1) >>> 20;
    }

    /** The recent verdict for the entity: 1 visible, 0 hidden, -1 none within the last {@link #TEMPORAL_TTL_NANOS}. */
    public static int temporalQueryEntity(int entityId) {
        int slot = temporalSlot(entityId);
        if (temporalIds[slot] != entityId || System.nanoTime() - temporalStamps[slot] > TEMPORAL_TTL_NANOS) {
            return -1;
        }
        return temporalVisible[slot] ? 1 : 0;
    }

    public static void temporalRecordEntity(int entityId, boolean visible) {
        int slot = temporalSlot(entityId);
        temporalIds[slot] = entityId;
        temporalStamps[slot] = System.nanoTime();
        temporalVisible[slot] = visible;
    }

    /**
     * The mixin path's occlusion query. The low four bits of flags are the end guard of
     * {@link #checkAabbOccluded}; flag 16 means the frame's raycast budget is spent, so only a
     * fresh cached answer is given (-1 without one).
     */
    public static int checkWorldAabbOccluded(
            long cacheKey, long currentTick, long expiryTicks,
            double camX, double camY, double camZ,
            double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
            int flags
    ) {
        if ((flags & 16) != 0) {
            long packed = runtimeEnabled ? fallbackCache.getOrDefault(cacheKey, -1L) : -1L;
            return packed >= 0L && currentTick <= packed >>> 1 ? (int) (packed & 1L) : -1;
        }
        return checkAabbOccluded(cacheKey, currentTick, expiryTicks, camX, camY, camZ,
                minX, minY, minZ, maxX, maxY, maxZ, flags & 15);
    }

    /** Interleaves the low 21 bits of x, y and z (x lowest) into one Morton code. */
    public static long morton3dEncode(int x, int y, int z) {
        long code = 0L;
        for (int bit = 0; bit < 21; bit++) {
            code |= ((x >>> bit) & 1L) << (3 * bit)
                    | ((y >>> bit) & 1L) << (3 * bit + 1)
                    | ((z >>> bit) & 1L) << (3 * bit + 2);
        }
        return code;
    }

    /** Whether the uploaded voxel grid holds an opaque block at the world position (false outside it). */
    public static boolean isWorldVoxelOpaque(int x, int y, int z) {
        int lx = x - fallbackOriginX, ly = y - fallbackOriginY, lz = z - fallbackOriginZ;
        return fallbackGridValid && lx >= 0 && lx < GRID_DIM && ly >= 0 && ly < GRID_DIM && lz >= 0 && lz < GRID_DIM
                && isFallbackVoxelOpaque(lx, ly, lz);
    }

    /** Whether a box of the size seen from the distance is smaller than a pixel (two in hyperdrive). */
    public static boolean shouldCullSubpixel(double bbW, double bbH, double distSq, boolean hyperdrive) {
        double size = Math.max(bbW, bbH);
        double limit = PIXEL_ANGLE * (hyperdrive ? 2.0 : 1.0);
        return size * size < limit * limit * distSq;
    }

    /** Clouds are skipped for a camera with no sky light, a solid block overhead and below sea level. */
    public static boolean shouldSkipCloudsUnderground(double camY, int seaLevel, int skyLight, int solidOverhead) {
        return skyLight == 0 && solidOverhead != 0 && camY < seaLevel;
    }

    /** Whether an opaque voxel of the grid lies between the camera and the particle at camera + d. */
    public static boolean isParticleWallOccluded(double camX, double camY, double camZ, double dx, double dy, double dz) {
        return runtimeEnabled && fallbackRaycastDda(camX, camY, camZ, camX + dx, camY + dy, camZ + dz, 0) == 1;
    }

    /** The top 12 bits of the multiplicative hash: one of the 4096 light slots. */
    private static int lightSlot(long posKey) {
        return (int) ((posKey * 0x9E3779B97F4A7C15L) >>> 52);
    }

    /** The packed light stored for the key in this tick, or Integer.MIN_VALUE. */
    public static int lightCacheGet(long posKey, long tick) {
        int slot = lightSlot(posKey);
        return lightKeys[slot] == posKey && lightTicks[slot] == tick ? lightValues[slot] : Integer.MIN_VALUE;
    }

    public static void lightCachePut(long posKey, long tick, int packedLight) {
        int slot = lightSlot(posKey);
        lightKeys[slot] = posKey;
        lightTicks[slot] = tick;
        lightValues[slot] = packedLight;
    }

    /** A shadow is skipped beyond the limit, or when too faint to see (strength below 0.05). */
    public static boolean shouldSkipEntityShadow(double distSq, double limitSq, float shadowStrength) {
        return distSq > limitSq || shadowStrength < 0.05F;
    }

    /**
     * Folds a value into a running 64-bit hash, spreading every input bit over the result; the
     * biome and recipe caches derive their slots from it.
     */
    public static long mix64(long h, long v) {
        long x = h * 0x9E3779B97F4A7C15L + v;
        x = (x ^ (x >>> 30)) * 0xBF58476D1CE4E5B9L;
        x = (x ^ (x >>> 27)) * 0x94D049BB133111EBL;
        return x ^ (x >>> 31);
    }

    /**
     * The low 32 bits of the telemetry value hold the raycast count and the high 32 bits hold
     * cache hits. Each getter makes its own native call, so the two values can come from different
     * moments.
     */
    public static long getNativeRaycastCount() {
        if (nativeLoaded) {
            try {
                return nativeGetTelemetryPacked() & 0xFFFFFFFFL;
            } catch (Throwable ignored) {
                return 0L;
            }
        }
        return 0L;
    }

    public static long getNativeCacheHits() {
        if (nativeLoaded) {
            try {
                return (nativeGetTelemetryPacked() >>> 32) & 0xFFFFFFFFL;
            } catch (Throwable ignored) {
                return 0L;
            }
        }
        return 0L;
    }

    // =========================================================
    // Java fallback: cached 3D-DDA voxel raycasts
    // =========================================================

    private static int checkAabbOccludedFallback(
            long cacheKey, long currentTick, long expiryTicks,
            double camX, double camY, double camZ,
            double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
            int endManhattanGuard
    ) {
        // Check Fresh Cache Hit
        long packed = fallbackCache.getOrDefault(cacheKey, -1L);
        // A hit is fresh while currentTick is at or before the stored expiry tick; bit 0 is the
        // cached result.
        if (packed >= 0L) {
            long expiryTick = packed >>> 1;
            if (currentTick <= expiryTick) {
                return (int)(packed & 1L);
            }
        }

        // Cast rays from the camera to the top, the middle and, when close, the bottom of the box
        double cx = (minX + maxX) * 0.5;
        double cz = (minZ + maxZ) * 0.5;

        int rTop = fallbackRaycastDda(camX, camY, camZ, cx, maxY - 0.08, cz, endManhattanGuard);
        // Undecided (-1) results are returned uncached, so they are retried on the next query;
        // visible (0) results are cached.
        if (rTop <= 0) {
            if (rTop == 0) {
                // Adds 0 to 3 ticks from the key's low bits to spread out expiries. For example,
                // tick 1000, expiryTicks 20 and key bits 10 give 1022, stored as 2044.
                long exp = currentTick + expiryTicks + (cacheKey & 3L);
                fallbackCache.putExpiring(cacheKey, exp << 1, currentTick);
            }
            return rTop;
        }

        double midY = (minY + maxY) * 0.5;
        int rMid = fallbackRaycastDda(camX, camY, camZ, cx, midY, cz, endManhattanGuard);
        if (rMid <= 0) {
            if (rMid == 0) {
                long exp = currentTick + expiryTicks + (cacheKey & 3L);
                fallbackCache.putExpiring(cacheKey, exp << 1, currentTick);
            }
            return rMid;
        }

        double dx = cx - camX;
        double dy = midY - camY;
        double dz = cz - camZ;
        // The bottom ray is only cast within 14 blocks (squared 196); farther boxes whose top and
        // middle are blocked count as occluded.
        if (dx * dx + dy * dy + dz * dz < 14.0 * 14.0) {
            if (fallbackRaycastDda(camX, camY, camZ, cx, minY + 0.12, cz, endManhattanGuard) == 0) {
                long exp = currentTick + expiryTicks + (cacheKey & 3L);
                fallbackCache.putExpiring(cacheKey, exp << 1, currentTick);
                return 0;
            }
        }

        // The only place the occluded bit is set: every ray that was cast hit an opaque voxel.
        long exp = currentTick + expiryTicks + (cacheKey & 3L);
        fallbackCache.putExpiring(cacheKey, exp << 1 | 1L, currentTick);
        return 1;
    }

    private static int fallbackRaycastDda(
            double x0, double y0, double z0, double x1, double y1, double z1,
            int endManhattanGuard
    ) {
        if (!fallbackGridValid) return -1;

        double lx0 = x0 - fallbackOriginX, ly0 = y0 - fallbackOriginY, lz0 = z0 - fallbackOriginZ;
        double lx1 = x1 - fallbackOriginX, ly1 = y1 - fallbackOriginY, lz1 = z1 - fallbackOriginZ;

        // Both endpoints must lie inside the 128-voxel grid in local coordinates, otherwise the
        // result is undecided.
        if (lx0 < 0.0 || lx0 >= GRID_DIM || ly0 < 0.0 || ly0 >= GRID_DIM || lz0 < 0.0 || lz0 >= GRID_DIM) return -1;
        if (lx1 < 0.0 || lx1 >= GRID_DIM || ly1 < 0.0 || ly1 >= GRID_DIM || lz1 < 0.0 || lz1 >= GRID_DIM) return -1;

        int ix = (int) Math.floor(lx0), iy = (int) Math.floor(ly0), iz = (int) Math.floor(lz0);
        int tx = (int) Math.floor(lx1), ty = (int) Math.floor(ly1), tz = (int) Math.floor(lz1);

        // A segment that stays within one voxel has nothing in between, so it is visible.
        if (ix == tx && iy == ty && iz == tz) return 0;

        double dx = lx1 - lx0, dy = ly1 - ly0, dz = lz1 - lz0;
        int stepX = dx > 0.0 ? 1 : (dx < 0.0 ? -1 : 0);
        int stepY = dy > 0.0 ? 1 : (dy < 0.0 ? -1 : 0);
        int stepZ = dz > 0.0 ? 1 : (dz < 0.0 ? -1 : 0);

        // t runs from 0 at the start to 1 at the end of the segment; tDelta is the t needed to
        // cross one voxel. 1e30 keeps a non-moving axis from ever being chosen.
        double tDeltaX = stepX != 0 ? Math.abs(1.0 / dx) : 1e30;
        double tDeltaY = stepY != 0 ? Math.abs(1.0 / dy) : 1e30;
        double tDeltaZ = stepZ != 0 ? Math.abs(1.0 / dz) : 1e30;

        double tMaxX = stepX > 0 ? (ix + 1.0 - lx0) * tDeltaX : (stepX < 0 ? (lx0 - ix) * tDeltaX : 1e30);
        double tMaxY = stepY > 0 ? (iy + 1.0 - ly0) * tDeltaY : (stepY < 0 ? (ly0 - iy) * tDeltaY : 1e30);
        double tMaxZ = stepZ > 0 ? (iz + 1.0 - lz0) * tDeltaZ : (stepZ < 0 ? (lz0 - iz) * tDeltaZ : 1e30);

        // 384 = 3 * 128, the most voxel crossings possible inside the grid; running out counts as
        // visible.
        for (int step = 0; step < 384; step++) {
            if (tMaxX < tMaxY) {
                if (tMaxX < tMaxZ) {
                    ix += stepX;
                    // A crossing at t >= 1 lies past the endpoint, and leaving the grid means no
                    // blocker was found; both count as visible.
                    if (tMaxX >= 1.0 || ix < 0 || ix >= GRID_DIM) return 0;
                    tMaxX += tDeltaX;
                } else {
                    iz += stepZ;
                    if (tMaxZ >= 1.0 || iz < 0 || iz >= GRID_DIM) return 0;
                    tMaxZ += tDeltaZ;
                }
            } else {
                if (tMaxY < tMaxZ) {
                    iy += stepY;
                    if (tMaxY >= 1.0 || iy < 0 || iy >= GRID_DIM) return 0;
                    tMaxY += tDeltaY;
                } else {
                    iz += stepZ;
                    if (tMaxZ >= 1.0 || iz < 0 || iz >= GRID_DIM) return 0;
                    tMaxZ += tDeltaZ;
                }
            }

            // Checked before opacity, so voxels within endManhattanGuard of the target voxel never
            // block the ray. The start voxel is never tested, since checks only follow a step.
            if (Math.abs(ix - tx) + Math.abs(iy - ty) + Math.abs(iz - tz) <= endManhattanGuard) return 0;
            if (isFallbackVoxelOpaque(ix, iy, iz)) return 1;
        }
        return 0;
    }

    private static boolean isFallbackVoxelOpaque(int lx, int ly, int lz) {
        // Sections are ordered y, then z, then x. Voxel (20,40,5) gives sx=1, sy=2, sz=0, so the
        // index is (2*8+0)*8+1 = 129.
        int secIdx = (((ly >> 4) << 3) | (lz >> 4)) << 3 | (lx >> 4);
        byte st = fallbackSecState[secIdx];
        // Empty and solid sections answer without reading the buffer.
        if (st == 0) return false;
        if (st == 2) return true;

        // The bit within a section is (y*16+z)*16+x. For voxel (20,40,5) that is 8*256+5*16+4 =
        // 2132, giving word 129*64+33 = 8289 and bit 20.
        int bitInSec = ((ly & 15) << 8) | ((lz & 15) << 4) | (lx & 15);
        int wordIdx = (secIdx << 6) | (bitInSec >> 6);
        return (DIRECT_VOXEL_LONGS.get(wordIdx) & (1L << (bitInSec & 63))) != 0L;
    }
}
