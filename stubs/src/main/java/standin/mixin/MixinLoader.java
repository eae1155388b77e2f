// Stand-in for ModLauncher's Mixin start-up (the game's loader, not available here): boots Mixin once, hands out transforming loaders.
package standin.mixin;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinLoader {
    /** Loaded and transformed by the child loader: the game, its loaders' API and the launcher that drives them, and the mod. */
    static final List<String> CHILD_FIRST = List.of("net.minecraft.", "net.minecraftforge.", "net.neoforged.",
            "net.fabricmc.", "com.mojang.", "com.ixnovo.", "standin.");
    /** Always from the parent: mixin classes (read as bytes by Mixin), the launch facts the mixin plugin reads, and this service. */
    static final List<String> PARENT_FIRST = List.of("com.ixnovo.mixin.", "net.minecraftforge.fml.loading.",
            "net.minecraftforge.api.", "standin.mixin.", "standin.Main");

    private static final Logger LOGGER = LogManager.getLogger("MixinLoader");
    private static IMixinTransformer transformer; // Mixin allows one per JVM
    private static List<String> bootConfigs;
    private static boolean bootClient;

    private MixinLoader() {}

    /**
     * Returns a new child-first loader over {@code classPath} that applies the mixins. The first call in a JVM
     * boots Mixin with {@code mixinConfigs} and the side; later calls reuse that state (their configs and side are ignored).
     */
    public static synchronized ClassLoader create(URL[] classPath, List<String> mixinConfigs, boolean client) {
        TransformingClassLoader loader = new TransformingClassLoader(classPath, MixinLoader.class.getClassLoader());
        LauncherMixinService.classSource = loader; // Mixin reads configs and class bytes through the newest loader
        if (transformer == null) {
            boot(mixinConfigs, client);
        } else if (!mixinConfigs.equals(bootConfigs) || client != bootClient) {
            LOGGER.warn("Mixin already booted with {} (client={}); ignoring {} (client={})",
                    bootConfigs, bootClient, mixinConfigs, client);
        }
        return loader;
    }

    private static void boot(List<String> mixinConfigs, boolean client) {
        MixinBootstrap.init(); // -> LauncherMixinService.offer(IMixinTransformerFactory)
        for (String config : mixinConfigs) {
            Mixins.addConfiguration(config);
        }
        MixinEnvironment.getDefaultEnvironment()
                .setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        try { // PREINIT -> DEFAULT, as ModLauncher does once the game starts; gotoPhase is package-private
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to the DEFAULT phase", e);
        }
        transformer = LauncherMixinService.transformerFactory.createTransformer();
        bootConfigs = List.copyOf(mixinConfigs);
        bootClient = client;
    }

    static IMixinTransformer transformer() {
        return transformer;
    }

    /** True for the classes the child loader defines (and Mixin transforms). */
    static boolean isChildFirst(String className) {
        return PARENT_FIRST.stream().noneMatch(className::startsWith)
                && CHILD_FIRST.stream().anyMatch(className::startsWith);
    }
}
