// Stand-in for Fabric's loader (the game's loader, not available here): the loaded mods, present only when Fabric loaded the game.
package net.fabricmc.loader.api;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraftforge.fml.loading.FMLLoader;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        // Gives null unless FMLLoader names the loader "fabric", unlike Fabric's own getInstance,
        // which returns the running loader.
        return "fabric".equals(FMLLoader.getLoaderName()) ? INSTANCE : null;
    }

    public boolean isModLoaded(String id) {
        return versions().containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return isModLoaded(id) ? Optional.of(new ModContainer(versions().get(id))) : Optional.empty();
    }

    public Collection<ModContainer> getAllMods() {
        return versions().values().stream().map(ModContainer::new).collect(Collectors.toList());
    }

    private static Map<String, String> versions() {
        return FMLLoader.getLoadingModList().getVersions();
    }

    public static final class ModContainer {
        private final String version;

        ModContainer(String version) {
            this.version = version;
        }

        public ModMetadata getMetadata() {
            return new ModMetadata();
        }

        public final class ModMetadata {
            public Version getVersion() {
                return new Version();
            }
        }

        public final class Version {
            public String getFriendlyString() {
                return version;
            }
        }
    }
}
