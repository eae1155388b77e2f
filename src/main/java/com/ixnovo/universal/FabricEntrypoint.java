package com.ixnovo.universal;

import net.fabricmc.api.ModInitializer;

/**
 * Fabric loader entry point; hands off to the shared bootstrap.
 */
public final class FabricEntrypoint implements ModInitializer {

    /**
     * Same shared bootstrap as the NeoForge constructor; only the loader name passed differs.
     */
    @Override
    public void onInitialize() {
        UniversalIxnoVoEngine.bootstrap("fabric");
    }
}
