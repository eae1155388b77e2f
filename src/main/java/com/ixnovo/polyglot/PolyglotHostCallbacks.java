/*
 * Helpers for code that treats a little-endian byte buffer as memory. They allocate the buffer,
 * copy records from a bundled resource into it, and do bounds-checked copy and fill. They also
 * convert floats by truncating toward zero or saturating to unsigned 32- and 64-bit ranges. The
 * section method returns NativeFastBridge's result unchanged.
 */
package com.ixnovo.polyglot;

import com.ixnovo.nativecore.NativeFastBridge;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PolyglotHostCallbacks {

    private PolyglotHostCallbacks() {}

    /**
     * Smaller requests are rounded up to 65536 bytes. If direct allocation throws, a heap buffer
     * with the same size and byte order is returned.
     */
    public static ByteBuffer allocLittleEndianDirect(int size) {
        int s = Math.max(65536, size);
        try {
            return ByteBuffer.allocateDirect(s).order(ByteOrder.LITTLE_ENDIAN);
        } catch (Throwable t) {
            return ByteBuffer.allocate(s).order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    /**
     * A record is a little-endian 4-byte destination, a 4-byte length and that many bytes, and
     * out-of-range records are skipped. Example: destination 16, length 3 writes bytes 16..18 and
     * advances 11. Any exception stops loading, keeping bytes already written.
     */
    public static void loadWasmDataSegments(ByteBuffer mem, String resourcePath) {
        if (mem == null || resourcePath == null) return;
        try {
            InputStream in = PolyglotHostCallbacks.class.getResourceAsStream(resourcePath);
            if (in == null) return;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
                byte[] tmp = new byte[4096];
                int n;
                while ((n = in.read(tmp)) != -1) out.write(tmp, 0, n);
                byte[] blob = out.toByteArray();
                int cap = mem.capacity();
                int off = 0;
                while (off + 8 <= blob.length) {
                    int dst = (blob[off] & 0xFF) | ((blob[off + 1] & 0xFF) << 8) |
                        ((blob[off + 2] & 0xFF) << 16) | ((blob[off + 3] & 0xFF) << 24);
                    int len = (blob[off + 4] & 0xFF) | ((blob[off + 5] & 0xFF) << 8) |
                        ((blob[off + 6] & 0xFF) << 16) | ((blob[off + 7] & 0xFF) << 24);
                    off += 8;
                    if (dst < 0 || len <= 0 || off + len > blob.length || dst + len > cap) {
                        off += Math.max(0, len);
                        continue;
                    }
                    for (int i = 0; i < len; i++) {
                        mem.put(dst + i, blob[off + i]);
                    }
                    off += len;
                }
            } finally {
                try { in.close(); } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
    }

    public static int fv_host_ensure_section(int slot, int secX, int secY, int secZ, int frameId, int wordByteOffset) {
        return NativeFastBridge.invokeWorldSectionDecoderForRust(slot, secX, secY, secZ, frameId, wordByteOffset);
    }

    /**
     * Only builds the exception; callers must throw the returned value.
     */
    public static RuntimeException trapUnreachable() {
        return new IllegalStateException("IxnoVo WASM unreachable guard");
    }

    /**
     * Copies forward when dst is below src and backward otherwise, so overlapping ranges read each
     * byte before it is overwritten. Out-of-range requests write nothing.
     */
    public static void memCopy(ByteBuffer mem, int dst, int src, int n) {
        if (mem == null || n <= 0 || dst < 0 || src < 0) return;
        int cap = mem.capacity();
        if ((long) dst + n > cap || (long) src + n > cap) return;
        if (dst < src) {
            for (int i = 0; i < n; i++) mem.put(dst + i, mem.get(src + i));
        } else if (dst > src) {
            for (int i = n - 1; i >= 0; i--) mem.put(dst + i, mem.get(src + i));
        }
    }

    /**
     * Unlike memCopy, an overrunning fill is shortened to fit. The byte is replicated into a long,
     * 0xAB giving 0xABABABABABABABAB, so byte order does not matter; the last loop writes the
     * remaining n mod 8 bytes.
     */
    public static void memFill(ByteBuffer mem, int dst, int val, int n) {
        if (mem == null || n <= 0 || dst < 0) return;
        int cap = mem.capacity();
        if ((long) dst + n > cap) {
            n = cap - dst;
            if (n <= 0) return;
        }
        byte b = (byte) val;
        int i = 0;
        if (b == 0) {
            for (; i + 8 <= n; i += 8) mem.putLong(dst + i, 0L);
        } else {
            long u = b & 0xFFL;
            long rep8 = u * 0x0101010101010101L;
            for (; i + 8 <= n; i += 8) mem.putLong(dst + i, rep8);
        }
        for (; i < n; i++) mem.put(dst + i, b);
    }

    /**
     * Rounds toward zero: -2.7 gives -2.0, and NaN stays NaN.
     */
    public static float truncF32(float v) {
        return v >= 0f ? (float) Math.floor(v) : (float) Math.ceil(v);
    }

    public static double truncF64(double v) {
        return v >= 0.0 ? Math.floor(v) : Math.ceil(v);
    }

    /**
     * Casting through long keeps the low 32 bits above Integer.MAX_VALUE, so 3e9 becomes the bit
     * pattern of unsigned 3000000000.
     */
    public static int f32ToU32(float v) {
        if (Float.isNaN(v) || v <= 0f) return 0;
        if (v >= 4294967295.0f) return 0xFFFFFFFF;
        return (int) (long) v;
    }

    public static int f64ToU32(double v) {
        if (Double.isNaN(v) || v <= 0.0) return 0;
        if (v >= 4294967295.0) return 0xFFFFFFFF;
        return (int) (long) v;
    }

    public static long f32ToU64(float v) {
        if (Float.isNaN(v) || v <= 0f) return 0L;
        if (v < 9223372036854775807.0f) return (long) v;
        if (v >= 18446744073709551615.0f) return -1L;
        long base = (long) (v - 9223372036854775807.0f);
        return base ^ Long.MIN_VALUE;
    }

    /**
     * From 2^63 the value is lowered by 2^63 and the top bit set back. Example: 2^63 + 2048 gives
     * 0x8000000000000800.
     */
    public static long f64ToU64(double v) {
        if (Double.isNaN(v) || v <= 0.0) return 0L;
        if (v < 9223372036854775807.0) return (long) v;
        if (v >= 18446744073709551615.0) return -1L;
        long base = (long) (v - 9223372036854775807.0);
        return base ^ Long.MIN_VALUE;
    }

    public static float u64ToF32(long v) {
        if (v >= 0L) return (float) v;
        return ((float) ((v >>> 1) | (v & 1L))) * 2.0f;
    }

    /**
     * A negative long is unsigned at or above 2^63, so it is halved with an unsigned shift and
     * then doubled. Keeping the low bit preserves rounding.
     */
    public static double u64ToF64(long v) {
        if (v >= 0L) return (double) v;
        return ((double) ((v >>> 1) | (v & 1L))) * 2.0;
    }
}
