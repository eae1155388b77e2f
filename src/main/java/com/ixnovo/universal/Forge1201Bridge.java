/*
 * Registers the Forge-side pieces of the mod from one static init call: a display test that
 * accepts any remote version, the common config spec and its file, the config class on the mod
 * event bus, the server event handler on the game-wide event bus, and, on the physical client
 * only, a setup listener that starts the client handler by reflection. No state is kept here, and
 * each call repeats every registration, so init is meant to run once while ModLoadingContext is
 * current.
 */
package com.ixnovo.universal;

import com.ixnovo.IxnoVo;
import com.ixnovo.config.IxnoVoConfig;
import com.ixnovo.event.ServerEventHandler;

import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.IExtensionPoint;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Isolates the Forge-specific API surface of IxnoVo behind a single
 * loader-touching call site, so the rest of the mod does not import Forge
 * classes directly.
 */
public final class Forge1201Bridge {

    /**
     * Private so the class is used only through its static method.
     */
    private Forge1201Bridge() {
    }

    /**
     * Register every Forge-only hook (config spec, mod event bus, forge event
     * bus, FML client setup).
     */
    public static void init() {
        // The context is fetched once and reused for both the display test and the config
        // registration below.
        @SuppressWarnings("removal")
        ModLoadingContext modLoadingContext = ModLoadingContext.get();

        /*
         * Accept any remote version so a missing or different copy on the
         * other side is not reported as a mismatch.
         */
        modLoadingContext.registerExtensionPoint(
                IExtensionPoint.DisplayTest.class,
                new Supplier<IExtensionPoint.DisplayTest>() {
                    @Override
                    public IExtensionPoint.DisplayTest get() {
                        // The display test pairs a supplier of this side's version string with a
                        // predicate that judges the other side's version.
                        return new IExtensionPoint.DisplayTest(
                                new Supplier<String>() {
                                    @Override
                                    public String get() {
                                        // A fixed string is reported as this side's version; the
                                        // predicate below accepts every value, so it never causes
                                        // a rejection.
                                        return "OHNOES\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31"
                                                + "\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31"
                                                + "\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31"
                                                + "\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31"
                                                + "\uD83D\uDE31\uD83D\uDE31\uD83D\uDE31"
                                                + "\uD83D\uDE31\uD83D\uDE31";
                                    }
                                },
                                new BiPredicate<String, Boolean>() {
                                    @Override
                                    public boolean test(String remoteVersion, Boolean isFromServer) {
                                        // Returning true for every remote version and either
                                        // direction means no pairing is ever rejected.
                                        return true;
                                    }
                                });
                    }
                });

        // Registered as COMMON, so the single file ixnovo-common.toml is loaded on both physical
        // sides.
        modLoadingContext.registerConfig(
                ModConfig.Type.COMMON,
                IxnoVoConfig.SPEC,
                "ixnovo-common.toml");

        // Registering the class rather than an instance subscribes only its static handler methods
        // to the mod bus, where config events arrive.
        FMLJavaModLoadingContext.get()
                .getModEventBus().register(IxnoVoConfig.class);

        // Same class-based registration on the game-wide bus, so only static methods of
        // ServerEventHandler are subscribed.
        MinecraftForge.EVENT_BUS.register(
                ServerEventHandler.class);

        /*
         * Client-only Hyper-FPS suite, loaded reflectively so dedicated
         * servers never resolve the client handler class.
         */
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // The listener is attached only after the CLIENT check, so a dedicated server queues
            // no client setup work at all.
            FMLJavaModLoadingContext.get().getModEventBus().addListener(
                    new Consumer<FMLClientSetupEvent>() {
                        @Override
                        public void accept(FMLClientSetupEvent event) {
                            // enqueueWork runs the handler start on the main thread after parallel
                            // setup, not on a mod-loading worker thread.
                            event.enqueueWork(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Naming the class by string means it is loaded only when
                                        // this line runs, which the enclosing check limits to the
                                        // client.
                                        Class<?> clientHandler = Class.forName(
                                                "com.ixnovo.client.ClientHyperFpsHandler");
                                        // Invokes the public static no-argument init; the receiver
                                        // is null because the method is static.
                                        clientHandler.getMethod("init").invoke(null);
                                    } catch (Throwable t) {
                                        // Catching Throwable turns a missing class, a missing
                                        // method or an error thrown inside init into one warning
                                        // instead of a crash.
                                        IxnoVo.LOGGER.warn(
                                                "Client Hyper-FPS suite skipped: {}",
                                                t.toString());
                                    }
                                }
                            });
                        }
                    });
        }
    }
}
