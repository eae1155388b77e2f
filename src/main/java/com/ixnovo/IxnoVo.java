package com.ixnovo;

import com.ixnovo.universal.UniversalIxnoVoEngine;

import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The name and version come from META-INF/mods.toml; the display test that Forge1201Bridge
 * registers accepts any remote version, so either side may run without this mod.
 */
@Mod(IxnoVo.MOD_ID)
public class IxnoVo {

    public static final String MOD_ID = "ixnovo";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    public IxnoVo() {
        UniversalIxnoVoEngine.bootstrap("forge");
    }
}
