package com.ixnovo.universal;

import com.ixnovo.IxnoVo;
import com.ixnovo.compat.CompatibilityManager;

/**
 * The one start shared by the Forge, NeoForge and Fabric entry points: the loader-independent
 * work runs for every loader, the Forge-only hooks only under Forge.
 */
public final class UniversalIxnoVoEngine {

    private UniversalIxnoVoEngine() {
    }

    public static void bootstrap(String loader) {
        IxnoVo.LOGGER.info("IxnoVo 5.2.0 starting under {}", loader);
        CompatibilityManager.scanOnce();
        if ("forge".equals(loader)) {
            Forge1201Bridge.init();
        }
    }
}
