// Stand-in for NeoForge (the game's loader, not available here): the loaded mods, present only when NeoForge loaded the game.
package net.neoforged.fml;

import net.minecraftforge.fml.loading.FMLLoader;

/** NeoForge answers as Forge's list does; only its presence differs. */
public class ModList extends net.minecraftforge.fml.ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() {
        return "neoforge".equals(FMLLoader.getLoaderName()) ? INSTANCE : null;
    }
}
