/*
 * Keeps a process-wide set of feature names disabled after an error: trip adds a name and logs it,
 * and isTripped lets callers skip a disabled feature. No method here removes a name, so a tripped
 * feature stays off for the session.
 */
package com.ixnovo.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SafeGuard {

    private static final Logger LOGGER = LogManager.getLogger("ixnovo");

    private static final Set<String> TRIPPED = ConcurrentHashMap.newKeySet();

    private SafeGuard() {
    }

    public static boolean isTripped(final String feature) {
        return TRIPPED.contains(feature);
    }

    public static void trip(final String feature, final Throwable t) {
        // add returns false for a name already present, so each feature is logged only on its
        // first failure.
        if (TRIPPED.add(feature)) {
            LOGGER.error("[IxnoVo] Feature '{}' hit an error and was disabled for this session to keep the "
                            + "game running. Please report this with your mod list: "
                            + "https://modpage.example/projects/1",
                    feature, t);
        }
    }

    /**
     * Returns the live set, not a copy.
     */
    public static Set<String> trippedFeatures() {
        return TRIPPED;
    }

}
