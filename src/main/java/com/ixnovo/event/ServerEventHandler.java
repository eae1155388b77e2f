/*
 * Routes Forge server events into the mod's services. Each public handler skips its work while its
 * own SafeGuard key is tripped; otherwise it runs a private Impl method and trips that key on any
 * Throwable, so a failure disables only that handler. At the END of each server tick, a shared
 * counter triggers a thread-priority and Netty tuning pass every 100 ticks. The four per-tick
 * services then run, each under its own guard key. Stopping the server clears the counter and
 * every service's state.
 */
package com.ixnovo.event;

import com.ixnovo.command.IxnoVoCommands;
import com.ixnovo.config.IxnoVoConfig;
import com.ixnovo.service.AiAndMemoryOptimizerService;
import com.ixnovo.service.ChunkLimiterService;
import com.ixnovo.service.ClumpingService;
import com.ixnovo.service.ItemSweepService;
import com.ixnovo.util.HardwareUnleashEngine;
import com.ixnovo.util.SafeGuard;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * ServerEventHandler - Forge event coordinator for server logic.
 *
 * Responsibilities:
 * - Bootstrap the Hardware Unleash Engine on server start.
 * - Periodically re-pin the main thread priority and tune players' Netty channels.
 * - Run the per-tick service updates (AI/memory, item sweep, clumping, chunk limiter).
 * - Forward entity join events to the chunk limiter.
 *
 * Every handler is wrapped by SafeGuard so a failing feature is disabled instead of crashing the server.
 */
public final class ServerEventHandler {
    /**
     * END-phase ticks since the last tuning pass. It is set back to 0 when it reaches 100 and when
     * the server stops, so each server start begins a fresh cycle.
     */
    private static int nettyCheckCounter = 0;

    private ServerEventHandler() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        if (SafeGuard.isTripped("server.onServerStarted")) return;
        try {
            onServerStartedImpl(event);
        } catch (Throwable t) {
            // Catching Throwable means Errors are caught as well. They trip this key instead of
            // reaching Forge.
            SafeGuard.trip("server.onServerStarted", t);
        }
    }

    /**
     * The bootstrap runs whatever the config says; only the priority pin depends on the flag.
     */
    private static void onServerStartedImpl(ServerStartedEvent event) {
        // Initialize Unleash Engine
        HardwareUnleashEngine.bootstrapHardwareUnleash();

        // isLoaded() is tested first, so the flag is read only from a loaded config.
        if (IxnoVoConfig.isLoaded() && IxnoVoConfig.ENABLE_HARDWARE_AND_NETTY_TURBO.get()) {
            HardwareUnleashEngine.pinServerMainThreadPriority();
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        if (SafeGuard.isTripped("server.onRegisterCommands")) return;
        try {
            onRegisterCommandsImpl(event);
        } catch (Throwable t) {
            SafeGuard.trip("server.onRegisterCommands", t);
        }
    }

    private static void onRegisterCommandsImpl(RegisterCommandsEvent event) {
        if (IxnoVoConfig.isLoaded() && IxnoVoConfig.ENABLE_COMMANDS.get()) {
            IxnoVoCommands.register(event.getDispatcher());
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (SafeGuard.isTripped("server.onEntityJoinLevel")) return;
        try {
            onEntityJoinLevelImpl(event);
        } catch (Throwable t) {
            SafeGuard.trip("server.onEntityJoinLevel", t);
        }
    }

    private static void onEntityJoinLevelImpl(EntityJoinLevelEvent event) {
        // Nothing is forwarded until the config is loaded, or while the level's m_5776_() is true.
        if (!IxnoVoConfig.isLoaded() || event.getLevel().m_5776_()) return;
        // Only server levels are handed to the chunk limiter.
        if (event.getLevel() instanceof ServerLevel sl) {
            ChunkLimiterService.onEntityJoinLevel(sl, event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (SafeGuard.isTripped("server.onLivingTick")) return;
        try {
            onLivingTickImpl(event);
        } catch (Throwable t) {
            SafeGuard.trip("server.onLivingTick", t);
        }
    }

    private static void onLivingTickImpl(LivingEvent.LivingTickEvent event) {
        // Unlike onEntityJoinLevelImpl, this checks only that the config is loaded, so every
        // living tick reaches the service.
        if (!IxnoVoConfig.isLoaded()) return;
        AiAndMemoryOptimizerService.onLivingTick(event);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (SafeGuard.isTripped("server.onServerTick")) return;
        try {
            onServerTickImpl(event);
        } catch (Throwable t) {
            SafeGuard.trip("server.onServerTick", t);
        }
    }

    private static void onServerTickImpl(TickEvent.ServerTickEvent event) {
        // Ignoring the START phase makes the work below run once per server tick.
        if (event.phase != TickEvent.Phase.END || !IxnoVoConfig.isLoaded()) return;

        MinecraftServer server = event.getServer();
        if (server == null) return;

        // Every 100 ticks, re-pin the main thread priority and tune the Netty channels
        // of connected players.
        nettyCheckCounter++;
        // The counter reaches 100 on the 100th END tick, then drops to 0. It resets even when the
        // flag is off, so switching the flag on takes effect within 100 ticks.
        if (nettyCheckCounter >= 100) {
            nettyCheckCounter = 0;
            // The flag is read on each pass, not cached.
            if (IxnoVoConfig.ENABLE_HARDWARE_AND_NETTY_TURBO.get()) {
                HardwareUnleashEngine.pinServerMainThreadPriority();
                tuneServerPlayerChannels(server);
            }
        }

        // Each service has its own key. A service that throws is disabled alone, and the ones
        // after it in this order still run this tick.
        runGuarded("server.aiMemory", () -> AiAndMemoryOptimizerService.onServerTick());
        runGuarded("server.itemSweep", () -> ItemSweepService.onServerTick(server));
        runGuarded("server.clumping", () -> ClumpingService.onServerTick(server));
        runGuarded("server.chunkLimiter", () -> ChunkLimiterService.onServerTick(server));
    }

    /**
     * This is the same guard pattern as the public handlers, applied to a single action.
     */
    private static void runGuarded(String feature, Runnable action) {
        if (SafeGuard.isTripped(feature)) return;
        try {
            action.run();
        } catch (Throwable t) {
            SafeGuard.trip(feature, t);
        }
    }

    /**
     * Errors here are swallowed instead of tripping a key, so a failed pass is simply retried 100
     * ticks later.
     */
    private static void tuneServerPlayerChannels(MinecraftServer server) {
        // The try encloses the whole loop. A throw from one player therefore skips the remaining
        // players for this pass.
        try {
            if (server.m_6846_() == null) return;
            List<ServerPlayer> players = server.m_6846_().m_11314_();
            for (int i = 0; i < players.size(); i++) {
                ServerPlayer sp = players.get(i);
                // Players with any null link in the chain up to the channel are skipped, not
                // treated as errors.
                if (sp != null && sp.f_8906_ != null && sp.f_8906_.f_9742_ != null) {
                    HardwareUnleashEngine.tuneNettyChannel(sp.f_8906_.f_9742_.channel());
                }
            }
        } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        if (SafeGuard.isTripped("server.onServerStopped")) return;
        try {
            onServerStoppedImpl(event);
        } catch (Throwable t) {
            SafeGuard.trip("server.onServerStopped", t);
        }
    }

    private static void onServerStoppedImpl(ServerStoppedEvent event) {
        // Clearing the counter and all four services lets a later server start in the same process
        // begin clean.
        nettyCheckCounter = 0;
        AiAndMemoryOptimizerService.resetState();
        ItemSweepService.resetState();
        ClumpingService.resetState();
        ChunkLimiterService.resetState();
    }
}
