// Stand-in for Forge's FML loader (the game's loader, not available here): the facts of this launch, set by the launcher.
package net.minecraftforge.fml.loading;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

public final class FMLLoader {
    public record VersionInfo(String mcVersion) {
    }

    private static String loader = "forge";
    private static Dist dist = Dist.DEDICATED_SERVER;
    private static VersionInfo versionInfo = new VersionInfo("1.20.1");
    private static LoadingModList loadingModList = new LoadingModList(new LinkedHashMap<>());

    private FMLLoader() {
    }

    /** Called once by the launcher before anything of the game or the mod is loaded. */
    public static void setup(String loaderName, Dist side, String mcVersion, Map<String, String> modVersionsById) {
        loader = loaderName;
        dist = side;
        versionInfo = new VersionInfo(mcVersion);
        loadingModList = new LoadingModList(new LinkedHashMap<>(modVersionsById));
    }

    /** forge, neoforge or fabric. */
    public static String getLoaderName() {
        return loader;
    }

    public static VersionInfo versionInfo() {
        return versionInfo;
    }

    public static Dist getDist() {
        return dist;
    }

    public static LoadingModList getLoadingModList() {
        return loadingModList;
    }

    public static final class LoadingModList {
        private final Map<String, String> versions;

        LoadingModList(Map<String, String> versions) {
            this.versions = versions;
        }

        public ModInfo getModFileById(String modId) {
            return versions.containsKey(modId) ? new ModInfo(modId, versions.get(modId)) : null;
        }

        public Map<String, String> getVersions() {
            return versions;
        }
    }
}
