// Stand-in for Forge's FML loader (the game's loader, not available here): the side this game runs as.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    public static final Dist dist = FMLLoader.getDist();

    private FMLEnvironment() {
    }
}
