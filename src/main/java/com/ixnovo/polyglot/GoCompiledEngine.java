/*
 * Turns hardware, frame-rate and distance measurements into performance settings. A hardware tier
 * from RAM and cores sets cache sizes, expiry and raycast budgets, and squared distances decide
 * which particles, entity ticks and mob AI steps are skipped. ComputeGovernorLevel is a PID-style
 * controller that reads and rewrites the shared pidState. GetPidContinuousScale and
 * ComputeDistanceScaleFactor later read the scale it stored, and ResetPidState clears that state.
 * ComputeFrameStatsPacked sorts in a shared static scratch array and packs two frame statistics
 * into one long.
 */
package com.ixnovo.polyglot;

public final class GoCompiledEngine {

    /**
     * Slot 2 holds the governor's last scale times 1000. It starts at 0, which
     * GetPidContinuousScale maps to 1.0 until ResetPidState or ComputeGovernorLevel writes it.
     */
    private static final long[] pidState = new long[4]; // integral, prevErr, cachedScale1000, padding
    /**
     * Sorting happens on this copy, so the caller's sample array keeps its order.
     */
    private static final long[] statsScratch = new long[256];

    public static void ResetPidState() {
        pidState[0] = 0L; // integral
        pidState[1] = 0L; // prevErr
        pidState[2] = 1000L; // cached scale
    }

    /**
     * 4800 MB or less is tier 1 whatever the core count. Example: 16000 MB with 8 cores misses
     * tier 4, which needs 24000 MB or 16 cores, but reaches tier 3 through the 14000 MB rule.
     */
    public static int DetectHardwareTier(long totalRamMB, int cpuCores) {
        if (totalRamMB <= 4800L) {
            return 1;
        }
        if (totalRamMB >= 24000L || (totalRamMB >= 15000L && cpuCores >= 16)) {
            return 4;
        }
        if (totalRamMB >= 14000L || (totalRamMB >= 9500L && cpuCores >= 12)) {
            return 3;
        }
        return 2;
    }

    /**
     * Any value other than 1, 3 or 4 gets the tier 2 size. TierCacheExpiryTicks falls back to 8
     * the same way.
     */
    public static int TierCacheSlots(int tier) {
        if (tier == 1) {
            return 2048;
        }
        if (tier == 4) {
            return 32768;
        }
        if (tier == 3) {
            return 16384;
        }
        return 8192;
    }

    public static long TierCacheExpiryTicks(int tier) {
        if (tier == 1) {
            return 6L;
        }
        if (tier == 4) {
            return 14L;
        }
        if (tier == 3) {
            return 12L;
        }
        return 8L;
    }

    /**
     * Tier 1 is tested first, so it stays at 256 under pressure. For tiers 2 and 3, nonzero
     * pressure lifts the budget to 1200.
     */
    public static int ComputeFrameRaycastBudget(int tier, int pressure) {
        if (tier == 1) {
            return 256;
        }
        if (tier >= 4 || pressure != 0) {
            return 1200;
        }
        if (tier == 3) {
            return 768;
        }
        return 448;
    }

    /**
     * Weights the new sample by 0.35, counting fps below 1 as 1. Example: previous 60 and fps 30
     * give 39 + 10.5 = 49.5.
     */
    public static double ComputeUpdatedEmaFps(double previous, int fps) {
        int f = fps;
        if (f < 1) {
            f = 1;
        }
        return previous * 0.65 + f * 0.35;
    }

    public static int ComputeGovernorLevel(double emaFps, int targetFps, int currentLevel, int tier, int boost, int heavy) {
        int goal = targetFps;
        if (boost != 0) {
            if (tier == 1 && goal < 110) {
                goal = 110;
            } else if (tier >= 3 && goal < 180 && heavy == 0) {
                goal = 180;
            }
        }

        // Error is kept in thousandths of a frame, so the integral fits a long clamped to
        // -80000..150000. Each call overwrites the previous error and integral, so calling twice
        // per sample changes the derivative and integral.
        long error = (long) ((goal - emaFps) * 1000.0);
        long prev = pidState[1];
        pidState[1] = error;
        long integral = pidState[0] + error;
        if (integral > 150000L) integral = 150000L;
        else if (integral < -80000L) integral = -80000L;
        pidState[0] = integral;
        final double kp = 1.15, ki = 0.25, kd = 0.45;
        // Example after a reset: goal 60 and emaFps 50 give error, integral and derivative of
        // 10000 each, so output is (11500 + 2500 + 4500) / 1000 = 18.5.
        double output = (error * kp + integral * ki + (error - prev) * kd) / 1000.0;

        long outScale = 1000L;
        // Only output above 4 shrinks the scale, by 5.5 thousandths per unit up to 480, so the
        // stored value stays within 520..1000. An output of 18.5 drops 101, giving 899.
        if (output > 4.0) {
            long drop = (long) (output * 5.5);
            if (drop > 480L) {
                drop = 480L;
            }
            outScale = 1000L - drop;
        }
        pidState[2] = outScale;

        // 42 or more forces level 2. From 12 up to 42, level 0 is raised to 1, and level 2 drops
        // to 1 only below 24. At -10 or less the level steps down one; between -10 and 12 it is
        // kept.
        int outLevel = currentLevel;
        if (output >= 42.0) {
            outLevel = 2;
        } else if (output >= 12.0) {
            if (outLevel < 1) {
                outLevel = 1;
            } else if (outLevel == 2 && output < 24.0) {
                outLevel = 1;
            }
        } else if (output <= -10.0) {
            if (currentLevel > 0) {
                outLevel = currentLevel - 1;
            } else {
                outLevel = 0;
            }
        }
        return outLevel;
    }

    public static double GetPidContinuousScale() {
        long cached = pidState[2];
        if (cached < 500L || cached > 1000L) {
            return 1.0;
        }
        return cached / 1000.0;
    }

    /**
     * Takes the smaller of the level's fixed scale and the stored PID scale, then applies 0.8 on
     * tier 1. Example: tier 1, level 1, stored 899 gives 0.8 × 0.8 = 0.64.
     */
    public static double ComputeDistanceScaleFactor(int tier, int level) {
        double tierScale = 1.0;
        if (tier == 1) {
            tierScale = 0.80;
        }
        double pidScale = GetPidContinuousScale();
        double levelScale = 1.0;
        if (level == 2) {
            levelScale = 0.60;
        } else if (level == 1) {
            levelScale = 0.80;
        }
        if (pidScale < levelScale) {
            levelScale = pidScale;
        }
        return tierScale * levelScale;
    }

    /**
     * Level 2 caps at 260 on every tier. Tier 2 keeps 40 percent of base with a floor of 250, tier
     * 1 keeps 65 percent with a floor of 400, and neither floor lifts the cap above base. Example:
     * tier 2, base 500 gives 250.
     */
    public static int ComputeDynamicParticleCap(int base, int frameBudget, int tier, int gov) {
        int max = base;
        if (gov == 2) {
            if (max > 260) {
                max = 260;
            }
            return max;
        }
        if (tier == 2) {
            int t2 = base * 40 / 100;
            if (t2 < 250) {
                t2 = 250;
            }
            if (max > t2) {
                max = t2;
            }
        } else if (tier == 1) {
            int t1 = base * 65 / 100;
            if (t1 < 400) {
                t1 = 400;
            }
            if (max > t1) {
                max = t1;
            }
        }
        return max;
    }

    public static int DetectModpackScale(int modCount, long dimensionHeightEntities) {
        if (modCount >= 250 || (modCount >= 180 && dimensionHeightEntities >= 10000L)) {
            return 3;
        }
        if (modCount >= 120) {
            return 2;
        }
        if (modCount >= 35) {
            return 1;
        }
        return 0;
    }

    public static int ModpackRaycastBonus(int scale) {
        if (scale >= 3) {
            return 384;
        }
        if (scale == 2) {
            return 256;
        }
        if (scale == 1) {
            return 128;
        }
        return 0;
    }

    public static long ComputeFrameStatsPacked(long[] samplesNs, int count) {
        if (count < 4) {
            return 0L;
        }
        int n = count;
        if (samplesNs.length < n) {
            n = samplesNs.length;
        }
        if (n > 256) {
            n = 256;
        }
        if (n < 4) {
            return 0L;
        }

        long sum = 0L;
        for (int i = 0; i < n; i++) {
            long val = samplesNs[i];
            statsScratch[i] = val;
            sum += val;
        }
        long mean = sum / n;
        // Mean in 0.1 ms units, floored at 1. A mean of 16666666 ns gives 166.
        long meanMs01 = mean / 100000L;
        if (meanMs01 < 1L) {
            meanMs01 = 1L;
        }

        // The gap sequence ends in 1, so the final pass is a plain insertion sort and the scratch
        // copy ends ascending.
        int[] gaps = {132, 57, 23, 10, 4, 1};
        for (int g : gaps) {
            for (int i = g; i < n; i++) {
                long key = statsScratch[i];
                int j = i;
                while (j >= g && statsScratch[j - g] > key) {
                    statsScratch[j] = statsScratch[j - g];
                    j -= g;
                }
                statsScratch[j] = key;
            }
        }

        // Averages the slowest 1 percent of samples, rounded up, so 100 samples use the largest
        // and 256 use the top 3. A slowest average of 25000000 ns gives 40 fps.
        int lowCount = (n + 99) / 100;
        if (lowCount < 1) {
            lowCount = 1;
        }
        int start = n - lowCount;
        if (start < 0) {
            start = 0;
        }
        long lowSum = 0L;
        for (int i = start; i < n; i++) {
            lowSum += statsScratch[i];
        }
        long avgLow = lowSum / (n - start);
        long lowFps = 1L;
        if (avgLow > 0L) {
            lowFps = 1000000000L / avgLow;
            if (lowFps < 1L) {
                lowFps = 1L;
            }
        }

        // High 32 bits hold the mean in 0.1 ms and low 31 bits the slow-frame rate, for example
        // 166 << 32 | 40.
        return (meanMs01 << 32) | (lowFps & 0x7FFFFFFFL);
    }

    public static int ComputeSmoothnessScore(int totalFrames, int goodFrames) {
        // No frames, or no good frames, report a full score of 100. The same happens for a single
        // frame. Otherwise the score is the percentage of good frames: 100 of 200 gives 50.
        if (totalFrames <= 0 || goodFrames <= 0) {
            return 100;
        }
        int div = totalFrames;
        if (div <= 1) {
            return 100;
        }
        int pct = goodFrames * 100 / div;
        if (pct > 100) {
            pct = 100;
        }
        if (pct < 1) {
            pct = 1;
        }
        return pct;
    }

    /**
     * The chosen distance is scaled by mult and then squared, so mult 1.5 enlarges the result by
     * 2.25. Unlisted types use 64. Example: named type 8 with mult 1 gives 16384.
     */
    public static double ComputeEntityMaxDistSq(int type, int named, int framedMap, double mult) {
        double max = 64.0 * mult;
        if (type == 1) {
            max = 32.0 * mult;
        } else if (type == 2) {
            if (named != 0) {
                max = 64.0 * mult;
            } else {
                max = 48.0 * mult;
            }
        } else if (type == 3) {
            if (framedMap != 0) {
                // A framed map (type 3, an item frame) ignores the multiplier, giving a fixed 16384.
                max = 128.0;
            } else {
                max = 64.0 * mult;
            }
        } else if (type == 4) {
            max = 64.0 * mult;
        } else if (type == 5) {
            if (named != 0) {
                max = 96.0 * mult;
            } else {
                max = 48.0 * mult;
            }
        } else if (type == 6) {
            if (named != 0) {
                max = 96.0 * mult;
            } else {
                max = 64.0 * mult;
            }
        } else if (type == 7) {
            if (named != 0) {
                max = 96.0 * mult;
            } else {
                max = 64.0 * mult;
            }
        } else if (type == 8) {
            if (named != 0) {
                max = 128.0 * mult;
            } else {
                max = 96.0 * mult;
            }
        } else if (type == 9) {
            if (named != 0) {
                max = 128.0 * mult;
            } else {
                max = 96.0 * mult;
            }
        }
        return max * max;
    }

    /**
     * Only afk equal to 1 applies the 48 cap, and the level floors can lift the cap above base:
     * base 30 at level 2 gives 20, raised to 32. Example: base 64 at level 2 gives 42, so render
     * 48 returns 42.
     */
    public static int ComputeEffectiveBlockEntityDist(int render, int base, int afk, int level) {
        int cap = base;
        if (afk == 1 && cap > 48) {
            cap = 48;
        }
        if (level == 2) {
            cap = cap * 2 / 3;
            if (cap < 32) {
                cap = 32;
            }
        } else if (level == 1) {
            cap = cap * 5 / 6;
            if (cap < 40) {
                cap = 40;
            }
        }
        if (render < cap) {
            return render;
        }
        return cap;
    }

    /**
     * Returns a squared distance. Example: base 64 with afk 1 becomes 24, then level 1 gives 18
     * and returns 324.
     */
    public static double ComputeEffectiveNameTagDistSq(int base, int afk, int level) {
        int d = base;
        if (afk == 1 && d > 24) {
            d = 24;
        }
        if (level >= 1) {
            d = d * 3 / 4;
            if (d < 16) {
                d = 16;
            }
        }
        return (double) d * d;
    }

    public static int ShouldSkipParticleSpawnDist(double lenSq, int governorLevel) {
        // Skip particles spawned further than ~34 blocks (1156 sq), or ~24 blocks (576 sq) from 2 upwards
        double threshold = 1156.0;
        if (governorLevel >= 2) {
            threshold = 576.0;
        }
        return (lenSq > threshold) ? 1 : 0;
    }

    public static int ShouldSkipClientEntityTick(double lenSq, double speedSq, int entityId, long ticks) {
        // Do not optimize entities within 24 blocks (576 sq) or actively moving
        if (lenSq < 576.0 || speedSq > 0.04) {
            return 0;
        }
        // Adding the entity id staggers phases, so entities do not all update on the same tick.
        // The int-plus-long sum is a long.
        long idTick = entityId + ticks;
        // Farther entities skip more ticks
        if (lenSq > 2304.0) { // > 48 blocks: respond every 4 ticks
            return (idTick & 3L) != 0L ? 1 : 0;
        }
        // 24-48 blocks: respond every 2 ticks
        return (idTick & 1L) != 0L ? 1 : 0;
    }

    public static int ShouldThrottleServerMobAi(double lenSq, int renderDist, int entityId, long ticks) {
        double safeDist = renderDist;
        double safeDistSq = safeDist * safeDist;
        // Mobs within render distance execute at full 20 TPS
        if (lenSq <= safeDistSq) {
            return 0;
        }
        
        // Throttle mob/monster AI beyond render distance
        double distMultSq = safeDistSq * 4.0; // > 2x render distance
        // Halving pairs consecutive ticks: id plus ticks 0..7 gives phases 0,0,1,1,2,2,3,3. Beyond
        // 2x the mob runs on the first two of every eight ticks, and between 1x and 2x on the
        // first two of every four.
        long phase = (entityId + ticks) >> 1;
        
        if (lenSq > distMultSq) {
            // Run at 5 TPS (every 4 ticks) past 2x render dist
            return (phase & 3L) != 0L ? 1 : 0;
        }
        // Run at 10 TPS (every 2 ticks) between render dist and 2x render dist
        return (phase & 1L) != 0L ? 1 : 0;
    }

    /**
     * Clamps req into 32..max. Max is 127 only with dh nonzero and ram above 6200, 48 with dh zero
     * and ram at most 6200, and 64 otherwise. Example: req 100, dh 0, ram 8000 gives 64.
     */
    public static int ComputeSafeHorizonCeiling(int req, long ram, int dh) {
        int max = 64;
        if (dh != 0) {
            if (ram <= 6200L) {
                max = 64;
            } else {
                max = 127;
            }
        } else if (ram <= 6200L) {
            max = 48;
        } else {
            max = 64;
        }
        int safe = req;
        if (safe > max) {
            safe = max;
        }
        if (safe < 32) {
            safe = 32;
        }
        return safe;
    }
}
