package com.ixnovo.universal;

import net.neoforged.fml.common.Mod;

/**
 * NeoForge loader entry point. Annotated as a single FML mod with no
 * distribution constraint so the same class is instantiated on dedicated
 * servers and integrated single-player clients.
 */
@Mod(value = "ixnovo")
public final class NeoForgeEntrypoint {

    /**
     * FML constructs this once at mod load, so the constructor is where bootstrap runs.
     */
    public NeoForgeEntrypoint() {
        UniversalIxnoVoEngine.bootstrap("neoforge");
    }
}
