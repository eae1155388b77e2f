// Stand-in for NeoForge (the game's loader, not available here): the loaded mods, present only when NeoForge loaded the game.
package net.neoforged.fml;

import java.util.Optional;

import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.loading.FMLLoader;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() {
        return "neoforge".equals(FMLLoader.getLoaderName()) ? INSTANCE : null;
    }

    public boolean isLoaded(String modId) {
        return FMLLoader.getLoadingModList().getModFileById(modId) != null;
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(FMLLoader.getLoadingModList().getModFileById(modId)).map(ModContainer::new);
    }

    public int size() {
        return FMLLoader.getLoadingModList().getVersions().size();
    }
}
