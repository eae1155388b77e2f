/*
 * Runs a set of one-shot, best-effort runtime tweaks and reports their status.
 * bootstrapHardwareUnleash starts a background thread that exercises PrimitiveLongLongCache and
 * isFastBackCone and records its duration and a checksum for the getters; other entry points raise
 * the calling thread's priority once per role, set the GLFW swap interval through reflection, and
 * walk from a connection-owning object to its Netty channel to set socket options. Reflective
 * lookups are cached per class in shared maps, and every failure is swallowed, so a tweak does
 * nothing when its target is absent. getHardwareSummaryLine folds heap, buffer pool, CPU load,
 * warmup and tuned-channel figures into one line.
 */
package com.ixnovo.util;

import com.ixnovo.compat.CompatibilityManager;

import java.lang.management.BufferPoolMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class HardwareUnleashEngine {

    /**
     * Guards bootstrap so only the first call starts the warmup thread.
     */
    private static final AtomicBoolean BOOTSTRAPPED = new AtomicBoolean(false);

    /**
     * Cached for classes where no accessor was found; ConcurrentHashMap rejects null values, and
     * without a marker each later call would repeat the failed reflection.
     */
    private static final Object NO_MEMBER = new Object();

    /**
     * Written only by the warmup thread and read from any thread, hence volatile.
     */
    private static volatile boolean jitWarmupComplete = false;
    private static volatile long jitWarmupMicros = 0L;
    private static volatile long jitChecksumSink = 0L;

    /**
     * Each flag is set once its role has been handled and is never reset.
     */
    private static volatile boolean clientThreadPinned = false;
    private static volatile boolean serverThreadPinned = false;

    /**
     * Set before the lookup runs, so a failed lookup is never retried and both methods stay null.
     */
    private static volatile boolean glfwResolved = false;
    private static volatile Method glfwGetCurrentContextMethod = null;
    private static volatile Method glfwSwapIntervalMethod = null;

    /**
     * Per-class accessors, each a Method, a Field or NO_MEMBER; the outer and inner connection
     * lookups share the first map.
     */
    private static final Map<Class<?>, Object> CONNECTION_ACCESSOR_CACHE = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Object> CHANNEL_ACCESSOR_CACHE = new ConcurrentHashMap<>();

    /**
     * Weak keys let channels no longer referenced elsewhere drop out; the synchronized wrapper
     * makes contains and add usable across threads.
     */
    private static final Set<Object> TUNED_NETTY_CHANNELS = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<>()));
    /**
     * Counts channels where at least one option was accepted, not every channel seen.
     */
    private static final AtomicInteger TUNED_CHANNEL_COUNT = new AtomicInteger(0);

    private HardwareUnleashEngine() {}

    /**
     * compareAndSet lets exactly one caller through even when several call at once.
     */
    public static void bootstrapHardwareUnleash() {
        if (!BOOTSTRAPPED.compareAndSet(false, true)) {
            return;
        }

        Thread jitWarmer = new Thread(new Runnable() {
            @Override
            public void run() {
                runC2JitPreWarmup();
            }
        }, "IxnoVo-Ultra-C2-JIT-PreWarmer");
        // Daemon so the thread never keeps the JVM alive; NORM_PRIORITY - 1 is 4, and the max with
        // MIN_PRIORITY only guards the lower bound.
        jitWarmer.setDaemon(true);
        jitWarmer.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.NORM_PRIORITY - 1));
        jitWarmer.start();
    }

    private static void runC2JitPreWarmup() {
        final long startNs = System.nanoTime();
        try {
            // Sized for 512 entries this gives a 1024-slot table that clears at 768 entries, so
            // the 18,000 puts below also exercise the clear path many times.
            final PrimitiveLongLongCache warmCache = new PrimitiveLongLongCache(512);
            long acc = 0L;
            for (int i = 1; i <= 18_000; i++) {
                final long k = (i * 0x9E3779B1L) ^ (i << 17);
                // The value packs expiry tick i + 10 above a low flag bit, matching putExpiring's
                // value >>> 1 rule; for i = 5 it is (15 << 1) | 1 = 31, which becomes reusable
                // once the tick passes 15.
                warmCache.putExpiring(k, ((long) (i + 10) << 1) | (i & 1L), i);
                final long got = warmCache.getOrDefault(k, -1L);
                // dx and dz run from -31.5 to 31.5 and dy from -15 to 16, so offsets fall both
                // inside and outside the 6-unit radius and on both sides of the look vector.
                final double dx = (i & 63) - 31.5;
                final double dy = ((i >> 3) & 31) - 15.0;
                final double dz = ((i >> 6) & 63) - 31.5;
                final double distSq = dx * dx + dy * dy + dz * dz;
                if (isFastBackCone(dx, dy, dz, distSq, 0.577, 0.577, 0.577)) {
                    acc += got;
                } else {
                    acc ^= got;
                }
            }
            // Keeping the result in a volatile field that getJitWarmupMicros reads keeps the
            // loop's work observable.
            jitChecksumSink = acc;
        } catch (Throwable ignored) {
        } finally {
            // In finally so duration and completion are recorded even when the loop throws.
            jitWarmupMicros = (System.nanoTime() - startNs) / 1_000L;
            jitWarmupComplete = true;
        }
    }

    /**
     * Reports whether an offset lies beyond 6 units and well behind the look direction. With a
     * unit look vector, dot < 0 and dot² > 0.18·distSq mean the angle's cosine is below about
     * -0.42. With look (0,0,1), offset (0,0,-10) gives distSq 100 and dot -10, and 100 > 18, so
     * true; offset (10,0,-1) gives distSq 101 and dot -1, and 1 < 18.18, so false.
     */
    public static boolean isFastBackCone(final double dx, final double dy, final double dz,
                                         final double distSq,
                                         final double lookX, final double lookY, final double lookZ) {
        // distSq comes from the caller and is not recomputed; anything within 6 units (36 squared)
        // is never reported.
        if (distSq <= 6.0 * 6.0) {
            return false;
        }
        final double dot = dx * lookX + dy * lookY + dz * lookZ;
        return dot < 0.0 && (dot * dot) > (0.18 * distSq);
    }

    public static void pinClientRenderThreadPriority() {
        if (clientThreadPinned) {
            return;
        }
        final Thread current = Thread.currentThread();
        final String tName = current.getName();
        // A thread whose name contains "server" in any case is skipped without setting the flag,
        // so a later call from another thread can still be raised.
        if (tName != null && tName.toLowerCase(Locale.ROOT).contains("server")) {
            return;
        }
        // The flag is set before raising, so the client role is attempted at most once even if
        // elevation fails.
        clientThreadPinned = true;
        elevateThreadPriority(current, 8);
    }

    public static void pinServerMainThreadPriority() {
        if (serverThreadPinned) {
            return;
        }
        // No name check here, unlike the client variant; whichever thread calls first is raised.
        serverThreadPinned = true;
        elevateThreadPriority(Thread.currentThread(), 7);
    }

    private static void elevateThreadPriority(final Thread targetThread, final int desiredPriority) {
        try {
            final ThreadGroup group = targetThread.getThreadGroup();
            final int maxAllowed = group != null ? group.getMaxPriority() : Thread.MAX_PRIORITY;
            // target = max(5, min(desired, group max)): desired 8 with group max 10 gives 8, with
            // group max 6 gives 6; the result is never below NORM_PRIORITY.
            final int target = Math.max(Thread.NORM_PRIORITY, Math.min(desiredPriority, maxAllowed));
            // Only raises; a thread already at or above the target keeps its priority.
            if (targetThread.getPriority() < target) {
                targetThread.setPriority(target);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void resolveGlfwHandlesOnce() {
        if (glfwResolved) {
            return;
        }
        glfwResolved = true;
        try {
            // Loading by name lets this class load where LWJGL is absent; the methods then stay
            // null and syncGlfwVsync returns early.
            final Class<?> glfwClass = Class.forName("org.lwjgl.glfw.GLFW");
            glfwGetCurrentContextMethod = glfwClass.getMethod("glfwGetCurrentContext");
            glfwSwapIntervalMethod = glfwClass.getMethod("glfwSwapInterval", int.class);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Requests a swap interval of 0 through the shared path, which does nothing unless this thread
     * has a current GLFW context.
     */
    public static void enforceRawGlfwSwapIntervalZero() {
        syncGlfwVsync(false);
    }

    public static void syncGlfwVsync(final boolean enableVsync) {
        resolveGlfwHandlesOnce();
        final Method getCtx = glfwGetCurrentContextMethod;
        final Method swap = glfwSwapIntervalMethod;
        if (getCtx == null || swap == null) {
            return;
        }
        try {
            final Object ctxHandle = getCtx.invoke(null);
            // The context comes back as a long handle that is 0 when the calling thread has none,
            // so the interval is set only from a thread with a current context.
            if (ctxHandle instanceof Number && ((Number) ctxHandle).longValue() != 0L) {
                swap.invoke(null, enableVsync ? 1 : 0);
            }
        } catch (Throwable ignored) {
        }
    }

    public static boolean tuneNettyChannel(final Object nettyChannel) {
        // A channel is recorded before tuning, so one that fails to tune is not tried again.
        if (nettyChannel == null || TUNED_NETTY_CHANNELS.contains(nettyChannel)) {
            return false;
        }
        // Checked before recording, so a channel seen while netty is yielded is not marked as
        // tuned.
        if (CompatibilityManager.isYielded("netty")) {
            return false;
        }
        TUNED_NETTY_CHANNELS.add(nettyChannel);
        try {
            final Method configMethod = nettyChannel.getClass().getMethod("config");
            final Object channelConfig = configMethod.invoke(nettyChannel);
            if (channelConfig == null) {
                return false;
            }

            final Class<?> channelOptionClass = Class.forName("io.netty.channel.ChannelOption");
            Method setOptionMethod = null;
            // Takes the two-argument setOption of the public ChannelConfig interface, since the
            // config's own class may be private (NIO).
            for (Method m : Class.forName("io.netty.channel.ChannelConfig").getMethods()) {
                if ("setOption".equals(m.getName()) && m.getParameterTypes().length == 2) {
                    setOptionMethod = m;
                    break;
                }
            }
            if (setOptionMethod == null) {
                return false;
            }

            // Buffer size follows max heap: 12,000 MB or more gives 512 KiB, anything less 256
            // KiB; a 4,096 MB heap gives 262,144 bytes per socket buffer.
            final long maxHeapMb = Runtime.getRuntime().maxMemory() / (1024L * 1024L);
            final int socketBufBytes = maxHeapMb >= 12_000 ? 512 * 1024 : 256 * 1024;

            boolean anyApplied = false;
            // |= does not short-circuit, so every option is attempted even after one succeeds.
            anyApplied |= trySetNettyOption(channelConfig, setOptionMethod, channelOptionClass, "TCP_NODELAY", Boolean.TRUE);
            anyApplied |= trySetNettyOption(channelConfig, setOptionMethod, channelOptionClass, "IP_TOS", 0x18);
            anyApplied |= trySetNettyOption(channelConfig, setOptionMethod, channelOptionClass, "SO_RCVBUF", socketBufBytes);
            anyApplied |= trySetNettyOption(channelConfig, setOptionMethod, channelOptionClass, "SO_SNDBUF", socketBufBytes);

            try {
                // The water mark gets low 128 KiB and high equal to the socket buffer size; its
                // own try keeps a failure here from discarding the options already applied.
                final Class<?> waterMarkClass = Class.forName("io.netty.channel.WriteBufferWaterMark");
                final Constructor<?> wmCtor = waterMarkClass.getConstructor(int.class, int.class);
                final Object wm = wmCtor.newInstance(128 * 1024, socketBufBytes);
                anyApplied |= trySetNettyOption(channelConfig, setOptionMethod, channelOptionClass,
                        "WRITE_BUFFER_WATER_MARK", wm);
            } catch (Throwable ignored) {
            }

            // Incremented at most once per channel, since the set check admits each channel only
            // once.
            if (anyApplied) {
                TUNED_CHANNEL_COUNT.incrementAndGet();
            }
            return anyApplied;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reads the option constant by field name from ChannelOption and applies it; false for a
     * missing field, a null constant, a rejected value or any exception, true only when setOption
     * itself returns true.
     */
    private static boolean trySetNettyOption(final Object channelConfig, final Method setOptionMethod,
                                             final Class<?> channelOptionClass,
                                             final String optionFieldName, final Object value) {
        try {
            final Field f = channelOptionClass.getField(optionFieldName);
            final Object optKey = f.get(null);
            if (optKey == null) {
                return false;
            }
            return Boolean.TRUE.equals(setOptionMethod.invoke(channelConfig, optKey, value));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Finds a zero-argument accessor for a class: first the listed public methods in order, then
     * the listed declared fields on the class and each superclass below Object, trying every name
     * on one class before its parent. The first hit, or NO_MEMBER, is cached per owner class, so a
     * class keeps its first result even when a later caller passes different name lists.
     */
    private static Object resolveMemberOnce(final Map<Class<?>, Object> cache, final Class<?> ownerClass,
                                            final String[] methodNames, final String[] fieldNames) {
        Object cached = cache.get(ownerClass);
        if (cached != null) {
            return cached;
        }
        for (int i = 0; i < methodNames.length; i++) {
            try {
                // getMethod with no parameter types matches only no-argument methods; a missing
                // name throws and the loop moves on.
                Method m = ownerClass.getMethod(methodNames[i]);
                if (m.getParameterTypes().length == 0) {
                    // setAccessible allows invoking a public method declared on a class that is
                    // not itself public.
                    m.setAccessible(true);
                    cache.put(ownerClass, m);
                    return m;
                }
            } catch (Throwable ignored) {
            }
        }
        for (Class<?> curr = ownerClass; curr != null && curr != Object.class; curr = curr.getSuperclass()) {
            for (int i = 0; i < fieldNames.length; i++) {
                try {
                    Field f = curr.getDeclaredField(fieldNames[i]);
                    f.setAccessible(true);
                    cache.put(ownerClass, f);
                    return f;
                } catch (Throwable ignored) {
                }
            }
        }
        cache.put(ownerClass, NO_MEMBER);
        return NO_MEMBER;
    }

    /**
     * Returns null for a null target, a missing accessor, NO_MEMBER, an accessor of another type
     * or any failure while reading.
     */
    private static Object readMember(final Object target, final Object accessor) {
        if (target == null || accessor == null || accessor == NO_MEMBER) {
            return null;
        }
        try {
            if (accessor instanceof Method) {
                return ((Method) accessor).invoke(target);
            }
            if (accessor instanceof Field) {
                return ((Field) accessor).get(target);
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Walks owner to connection to channel and tunes the channel; when the connection yields no
     * channel, one connection nested inside it is tried. Each step stops quietly on null.
     */
    public static void extractAndTuneConnectionUniversal(final Object connectionOwner) {
        if (connectionOwner == null) return;
        try {
            Object connAccessor = resolveMemberOnce(CONNECTION_ACCESSOR_CACHE, connectionOwner.getClass(),
                    new String[] { "getConnection", "m_91403_", "m_104910_", "method_1562", "method_2872", "func_147114_u", "func_147298_b" },
                    new String[] { "connection", "f_104885_", "f_9742_", "f_8946_", "field_147371_a", "field_71174_a", "field_3741", "field_13995" });
            Object connection = readMember(connectionOwner, connAccessor);
            if (connection == null) return;

            Object channel = extractChannelFromObject(connection);
            if (channel == null) {
                // Shares the connection cache with the outer lookup, so a class already resolved
                // there reuses that accessor regardless of these names.
                Object innerConnAccessor = resolveMemberOnce(CONNECTION_ACCESSOR_CACHE, connection.getClass(),
                        new String[] { "getConnection", "m_104910_", "m_293727_", "method_2872", "method_48296", "func_147298_b" },
                        new String[] { "connection", "f_104885_", "f_9742_", "field_147371_a", "field_147307_j", "field_3741" });
                Object innerConn = readMember(connection, innerConnAccessor);
                if (innerConn != null) {
                    channel = extractChannelFromObject(innerConn);
                }
            }
            if (channel != null) {
                tuneNettyChannel(channel);
            }
        } catch (Throwable ignored) {
        }
    }

    private static Object extractChannelFromObject(final Object connectionObj) {
        if (connectionObj == null) return null;
        // Method names are tried before field names, so a public channel() method wins over a
        // field of the same name.
        Object chAccessor = resolveMemberOnce(CHANNEL_ACCESSOR_CACHE, connectionObj.getClass(),
                new String[] { "channel", "m_129537_", "method_10759" },
                new String[] { "channel", "f_129468_", "field_150746_k", "field_11651" });
        return readMember(connectionObj, chAccessor);
    }

    public static int getTunedChannelCount() {
        return TUNED_CHANNEL_COUNT.get();
    }

    public static boolean isJitWarmupComplete() {
        return jitWarmupComplete;
    }

    /**
     * Adds 1 only when the checksum equals Long.MAX_VALUE; otherwise this is the recorded
     * duration.
     */
    public static long getJitWarmupMicros() {
        return jitWarmupMicros + (jitChecksumSink == Long.MAX_VALUE ? 1L : 0L);
    }

    public static long getDirectOffHeapUsedMb() {
        long totalBytes = 0L;
        try {
            // Sums every platform buffer pool; negative readings are skipped and the total is
            // truncated to whole MiB, so 1.5 MiB reports 1.
            final List<BufferPoolMXBean> pools = ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class);
            if (pools != null) {
                for (int i = 0; i < pools.size(); i++) {
                    final long used = pools.get(i).getMemoryUsed();
                    if (used > 0L) {
                        totalBytes += used;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return totalBytes / (1024L * 1024L);
    }

    public static int getProcessCpuLoadPercent() {
        try {
            final OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
            if (osBean != null) {
                // Process load is tried first and system load only if that is missing or negative;
                // 0.237 becomes 24, and -1 means neither was available.
                for (final String mName : new String[] { "getProcessCpuLoad", "getSystemCpuLoad" }) {
                    try {
                        // Taken from the exported com.sun.management interface, since the bean's
                        // own class lies in a package the JDK does not export.
                        final Method m = Class.forName("com.sun.management.OperatingSystemMXBean").getMethod(mName);
                        m.setAccessible(true);
                        final Object val = m.invoke(osBean);
                        if (val instanceof Double) {
                            final double d = (Double) val;
                            if (d >= 0.0) {
                                return (int) Math.round(d * 100.0);
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
            return -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    public static String getHardwareSummaryLine() {
        final Runtime rt = Runtime.getRuntime();
        final int cores = rt.availableProcessors();
        final long maxHeapMb = rt.maxMemory() / (1024L * 1024L);
        final long usedHeapMb = (rt.totalMemory() - rt.freeMemory()) / (1024L * 1024L);
        final long offHeapMb = getDirectOffHeapUsedMb();
        final int cpuPct = getProcessCpuLoadPercent();
        final String arch = System.getProperty("os.arch", "unknown");
        final String javaVer = System.getProperty("java.version", "unknown");

        // The load part is left out when the CPU figure is -1; warmup shows whole milliseconds
        // (micros / 1000) once complete, and WARMING before.
        return "CPU: " + cores + " Threads (" + arch + (cpuPct >= 0 ? ", Load " + cpuPct + "%" : "") + ") | "
                + "JVM " + javaVer + " Heap: " + usedHeapMb + "/" + maxHeapMb + " MB | "
                + "Off-Heap Direct VRAM Buffers: " + offHeapMb + " MB | "
                + "C2 JIT Native Warmup: " + (jitWarmupComplete ? (jitWarmupMicros / 1000L) + "ms READY" : "WARMING") + " | "
                + "Netty Turbo Sockets: " + TUNED_CHANNEL_COUNT.get();
    }
}
