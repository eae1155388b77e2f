// Stand-in launcher: plays the part of Forge, NeoForge and Fabric starting the game with the mod (none of them is available here).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Runs inside the game's class loader: loads the mod as its loader does, then runs the console.
 */
public final class Launcher {
    static final Logger LOGGER = LogManager.getLogger("Launcher");

    final String loader = FMLLoader.getLoaderName();
    final Dist dist = FMLLoader.getDist();
    final String modId;
    final List<ModConfig> configs = new ArrayList<>();
    final Path gameDir = Paths.get("").toAbsolutePath();

    Launcher(Map<String, String> options) {
        modId = options.get("modid");
    }

    /** Called by {@link Main} inside the game's class loader. */
    public static void run(Map<String, String> options) throws Exception {
        Launcher launcher = new Launcher(options);
        // the client's window and game exist before the mods are loaded, as in the game
        Window window = launcher.dist == Dist.CLIENT ? new Window(854, 480, "Minecraft 1.20.1") : null;
        Minecraft mc = window != null ? new Minecraft(launcher.gameDir, window) : null;
        launcher.loadMod();
        launcher.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), mc, window);
    }

    /** Finds the mod by its metadata, constructs it as the chosen loader does and loads its configs. */
    void loadMod() throws Exception {
        ClassLoader cl = Launcher.class.getClassLoader();
        URL modsToml = cl.getResource("META-INF/mods.toml");
        Map<String, String> mods = FMLLoader.getLoadingModList().getVersions();
        LOGGER.info("Loading {} {} with {} for {} (Minecraft {}), mods: {}", modId, mods.get(modId), loader,
                dist, FMLLoader.versionInfo().mcVersion(), mods.keySet());

        if ("fabric".equals(loader)) {
            JsonObject fabric;
            try (InputStream in = cl.getResource("fabric.mod.json").openStream()) {
                fabric = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            String main = fabric.getAsJsonObject("entrypoints").getAsJsonArray("main").get(0).getAsString();
            Object entry = Class.forName(main, true, cl).getConstructor().newInstance();
            entry.getClass().getMethod("onInitialize").invoke(entry);
            return;
        }
        String annotation = "forge".equals(loader) ? "Lnet/minecraftforge/fml/common/Mod;" : "Lnet/neoforged/fml/common/Mod;";
        String modClass = findModClass(modsToml, annotation, modId);
        ModLoadingContext.get().setActiveModId(modId);
        Class.forName(modClass, true, cl).getConstructor().newInstance();
        if ("forge".equals(loader)) {
            for (ModConfig config : ModLoadingContext.get().getConfigs()) {
                config.load(gameDir.resolve("config"));
                configs.add(config);
                FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Loading(config));
            }
            if (dist == Dist.CLIENT) {
                FMLClientSetupEvent setup = new FMLClientSetupEvent();
                FMLJavaModLoadingContext.get().getModEventBus().post(setup);
                setup.runQueuedWork();
            }
        }
    }

    /** Posts ModConfigEvent.Reloading for each config file changed on disk since it was last read. */
    void reloadChangedConfigs() {
        for (ModConfig config : configs) {
            if (config.reloadIfChanged()) {
                LOGGER.info("Config {} changed on disk, reloaded", config.getFileName());
                FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Reloading(config));
            }
        }
    }

    /** Runs the server (and on a client the client's frame loop) with the console lines until "stop" or the end of input. */
    void console(BufferedReader in, Minecraft mc, Window window) throws Exception {
        Thread watcher = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
                reloadChangedConfigs();
            }
        }, "Config watcher");
        watcher.setDaemon(true);
        watcher.start();
        ServerRunner server = new ServerRunner(mc == null);
        server.start();
        LOGGER.info("Done! Type stop to quit");
        if (mc == null) {
            for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
                if (!line.isBlank()) {
                    server.execute(line.trim());
                }
            }
        } else {
            mc.setIntegratedServer((IntegratedServer) server.server);
            ClientRunner client = new ClientRunner(mc, window, server);
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
                        if (!line.isBlank()) {
                            client.execute(line.trim());
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("Console line failed", e);
                }
                client.stop();
            }, "Console");
            reader.setDaemon(true);
            reader.start();
            client.loop();
        }
        watcher.interrupt();
        server.stop();
        LOGGER.info("Stopping");
    }

    /** The class carrying the loader's @Mod annotation for the mod id, read from the mod's own class files. */
    static String findModClass(URL modsToml, String annotationDesc, String modId) throws Exception {
        List<byte[]> classes = new ArrayList<>();
        String url = modsToml.toString();
        if (url.startsWith("jar:")) {
            String jar = url.substring("jar:file:".length(), url.indexOf("!/"));
            try (JarFile jf = new JarFile(jar)) {
                for (JarEntry e : java.util.Collections.list(jf.entries())) {
                    if (e.getName().endsWith(".class")) {
                        classes.add(jf.getInputStream(e).readAllBytes());
                    }
                }
            }
        } else {
            Path root = Paths.get(modsToml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    classes.add(Files.readAllBytes(p));
                }
            }
        }
        for (byte[] bytes : classes) {
            String[] found = new String[1];
            ClassReader reader = new ClassReader(bytes);
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!descriptor.equals(annotationDesc)) {
                        return null;
                    }
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("value".equals(name) && modId.equals(value)) {
                                found[0] = reader.getClassName().replace('/', '.');
                            }
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
            if (found[0] != null) {
                return found[0];
            }
        }
        throw new IllegalStateException("No class annotated " + annotationDesc + " for mod " + modId);
    }
}
