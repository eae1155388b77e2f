// Stand-in for Forge (the game's loader, not available here): what the mod being constructed registers with the loader.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private String activeModId = "minecraft";
    private final List<ModConfig> configs = new ArrayList<>();

    @Deprecated(forRemoval = true)
    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** The launcher names the mod it is constructing. */
    public void setActiveModId(String modId) {
        activeModId = modId;
    }

    public <T extends Record & IExtensionPoint<T>> void registerExtensionPoint(Class<? extends T> point, Supplier<T> extension) {
        // Extension points are read only when a peer connects, which never happens here.
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, activeModId, fileName));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
