package com.ixnovo;

import com.ixnovo.universal.UniversalIxnoVoEngine;

import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * acceptableRemoteVersions "*" accepts any remote version, so either side may run without this
 * mod.
 */
@Mod(value = IxnoVo.MOD_ID, modid = IxnoVo.MOD_ID, name = "IxnoVo", version = "5.2.0", acceptableRemoteVersions = "*")
public class IxnoVo {

    public static final String MOD_ID = "ixnovo";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    public IxnoVo() {
        UniversalIxnoVoEngine.bootstrap("forge");
    }
}
