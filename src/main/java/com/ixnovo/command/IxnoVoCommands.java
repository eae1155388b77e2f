/*
 * Registers one Brigadier command tree under three root literals and implements each subcommand's
 * handler. Client-only features are reached by reflection on a client handler class, only when
 * running on the client distribution. Any failure there falls through to a server-side message
 * built from the services and config. Subcommands that change or inspect the server (viewdistance,
 * stats, clear, toggle) are gated by canManageServer, which executeBoost also calls before
 * lowering simulation distance. This class holds no state of its own; sweep timers, AI counters
 * and diagnostics live in the services it calls.
 */
package com.ixnovo.command;

import com.ixnovo.config.IxnoVoConfig;
import com.ixnovo.service.AiAndMemoryOptimizerService;
import com.ixnovo.service.ChunkLimiterService;
import com.ixnovo.service.ItemSweepService;
import com.ixnovo.util.HardwareUnleashEngine;
import com.ixnovo.util.ServerI18n;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class IxnoVoCommands {
    private IxnoVoCommands() {
    }

    /**
     * Each call builds a separate but identical tree, so /ixnovo fps, /fv fps and /janitor fps
     * behave the same, and any edit to buildCommandTree changes all three roots at once.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(buildCommandTree("ixnovo"));
        dispatcher.register(buildCommandTree("fv"));
        dispatcher.register(buildCommandTree("janitor"));
    }

    /**
     * Returns true without a permission check only on an integrated server, and there only when
     * the source is not a player (console, command block) or the player is the host checked via
     * their profile. Every other case, including any player on a dedicated server, falls through
     * to the configured permission level; with a configured level of 2, a level-1 player is
     * refused.
     */
    private static boolean canManageServer(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        if (server != null && !server.m_6982_()) {
            // Integrated server (single-player or LAN): the host and non-player sources pass; a LAN
            // guest needs the configured permission level
            ServerPlayer player = source.m_230896_();
            // A null player means a non-player source, which is let through on an integrated
            // server.
            if (player == null || server.m_7779_(player.m_36316_())) {
                return true;
            }
        }
        // Dedicated server or LAN guest: require configured permission level
        return source.m_6761_(IxnoVoConfig.COMMAND_PERMISSION_LEVEL.get());
    }

    /**
     * Builds the whole tree for one root literal; the top-level aliases "overdrive" and "unleash"
     * pass "ultra" and "turbo", so executeBoost only sees those names. Under "boost", a bare call
     * means "auto", and the trailing word argument lets any other single word through as a preset
     * (for example "esports" or "4gb"). The requires() gates sit on the literal nodes, so
     * unauthorized sources cannot run those branches at all. The viewdistance argument is limited
     * to 2..256 by the parser before the handler runs. Plain "clear" honours the minimum item age,
     * while "clear all" ignores it.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildCommandTree(String rootLiteral) {
        return Commands.m_82127_(rootLiteral)
                // Client Performance & HUD Commands
                .then(Commands.m_82127_("fps")
                        .executes(IxnoVoCommands::executeFps))
                .then(Commands.m_82127_("memory")
                        .executes(IxnoVoCommands::executeMemory))
                .then(Commands.m_82127_("hardware")
                        .executes(IxnoVoCommands::executeHardware))
                .then(Commands.m_82127_("ultra")
                        .executes((CommandContext<CommandSourceStack> context) -> executeBoost(context, "ultra")))
                .then(Commands.m_82127_("overdrive")
                        .executes((CommandContext<CommandSourceStack> context) -> executeBoost(context, "ultra")))
                .then(Commands.m_82127_("turbo")
                        .executes((CommandContext<CommandSourceStack> context) -> executeBoost(context, "turbo")))
                .then(Commands.m_82127_("unleash")
                        .executes((CommandContext<CommandSourceStack> context) -> executeBoost(context, "turbo")))
                .then(Commands.m_82127_("hud")
                        .executes(IxnoVoCommands::executeHud))
                .then(Commands.m_82127_("benchmark")
                        .executes(IxnoVoCommands::executeBenchmark))
                .then(Commands.m_82127_("boost")
                        .executes((CommandContext<CommandSourceStack> context) -> executeBoost(context, "auto"))
                        .then(Commands.m_82127_("ultra")
                                .executes((CommandContext<CommandSourceStack> context) -> executeBoost(context, "ultra")))
                        .then(Commands.m_82127_("turbo")
                                .executes((CommandContext<CommandSourceStack> context) -> executeBoost(context, "turbo")))
                        .then(Commands.m_82127_("120")
                                .executes((CommandContext<CommandSourceStack> context) -> executeBoost(context, "120")))
                        .then(Commands.m_82127_("500")
                                .executes((CommandContext<CommandSourceStack> context) -> executeBoost(context, "500")))
                        .then(Commands.m_82127_("max")
                                .executes((CommandContext<CommandSourceStack> context) -> executeBoost(context, "max")))
                        .then(Commands.m_82127_("auto")
                                .executes((CommandContext<CommandSourceStack> context) -> executeBoost(context, "auto")))
                        .then(Commands.m_82127_("reset")
                                .executes((CommandContext<CommandSourceStack> context) -> executeBoost(context, "reset")))
                        .then(Commands.m_82129_("preset", StringArgumentType.word())
                                .executes((CommandContext<CommandSourceStack> context) ->
                                        executeBoost(context, StringArgumentType.getString(context, "preset")))))
                // Server Environment Control Commands (gated by canManageServer)
                .then(Commands.m_82127_("viewdistance")
                        .requires(IxnoVoCommands::canManageServer)
                        .then(Commands.m_82129_("chunks", IntegerArgumentType.integer(2, 256))
                                .executes(IxnoVoCommands::executeViewDistance)))
                // Janitor Cleanup System Commands (gated by canManageServer)
                .then(Commands.m_82127_("stats")
                        .requires(IxnoVoCommands::canManageServer)
                        .executes(IxnoVoCommands::executeStats))
                .then(Commands.m_82127_("clear")
                        .requires(IxnoVoCommands::canManageServer)
                        .executes((CommandContext<CommandSourceStack> context) -> executeClear(context, true))
                        .then(Commands.m_82127_("all")
                                .executes((CommandContext<CommandSourceStack> context) -> executeClear(context, false))))
                .then(Commands.m_82127_("toggle")
                        .requires(IxnoVoCommands::canManageServer)
                        .executes(IxnoVoCommands::executeToggle));
    }

    /**
     * Prefers the client's hardware report and returns as soon as it is sent. A null report, a
     * missing class or method, or any exception thrown by the call (caught as Throwable, so
     * linkage errors too) falls through to the server summary line.
     */
    private static int executeHardware(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // Try to get client hardware diagnostic report if running on client side
        if (FMLEnvironment.dist == Dist.CLIENT) {
            try {
                Class<?> clientHandler = Class.forName("com.ixnovo.client.ClientHyperFpsHandler");
                Method m = clientHandler.getMethod("getHardwareDiagnosticReport");
                Object res = m.invoke(null);
                if (res != null) {
                    String report = res.toString();
                    source.m_288197_(() -> Component.m_237113_(report).m_130940_(ChatFormatting.AQUA), false);
                    return 1;
                }
            } catch (Throwable ignored) {
            }
        }
        // Fallback to server-side diagnostic summary
        source.m_288197_(() -> Component.m_237113_("[IxnoVo Server Hardware] " + HardwareUnleashEngine.getHardwareSummaryLine()).m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    private static int executeBoost(CommandContext<CommandSourceStack> context, String rawPreset) {
        CommandSourceStack source = context.getSource();
        MinecraftServer server = source.m_81377_();
        // Normalizes the preset with Locale.ROOT, so "ULTRA" and " ultra " both match "ultra"
        // whatever the default locale; a null preset becomes "auto".
        String preset = rawPreset == null ? "auto" : rawPreset.trim().toLowerCase(Locale.ROOT);

        // Only these preset names, with a server present and a caller passing canManageServer, cap
        // simulation distance. It is lowered to 5 only when above 5, so 10 becomes 5 and 4 stays
        // 4. This step runs before the client branch, so the cap applies even when the client then
        // answers and returns early.
        if (server != null && canManageServer(source) && ("ultra".equals(preset) || "overdrive".equals(preset) || "120".equals(preset) || "4gb".equals(preset) || "max".equals(preset) || "esports".equals(preset))) {
            if (server.m_6846_().m_184213_() > 5) {
                server.m_6846_().m_184211_(5);
            }
        }

        // On the client a non-null result from applyBoostPreset is shown and ends the command;
        // otherwise the server message below is sent.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            try {
                Class<?> clientHandler = Class.forName("com.ixnovo.client.ClientHyperFpsHandler");
                Method m = clientHandler.getMethod("applyBoostPreset", String.class);
                Object res = m.invoke(null, preset);
                if (res != null) {
                    String msg = res.toString();
                    source.m_288197_(() -> Component.m_237113_(msg).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
                    return 1;
                }
            } catch (Throwable ignored) {
            }
        }

        // 6 is only the number printed when there is no server; nothing is set from it.
        int sim = server != null ? server.m_6846_().m_184213_() : 6;
        // The message echoes the normalized preset whatever its value, together with the current
        // simulation distance read above.
        source.m_288197_(() -> Component.m_237113_("[IxnoVo Server Boost] Preset '" + preset + "' applied (Server SimDist=" + sim + " chunks, Distant Mob AI-DAB active). On client, use /fv boost 120 | 500 | max | reset.").m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Toggles the client HUD and reports the new state; a null or non-Boolean result is treated as
     * OFF because only Boolean.TRUE counts as enabled.
     */
    private static int executeHud(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            try {
                Class<?> clientHandler = Class.forName("com.ixnovo.client.ClientHyperFpsHandler");
                Method m = clientHandler.getMethod("toggleHud");
                Object res = m.invoke(null);
                boolean enabled = Boolean.TRUE.equals(res);
                source.m_288197_(() -> Component.m_237113_("[IxnoVo] Live Esports FPS & 1% Low HUD: " + (enabled ? "ON" : "OFF")).m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
                // Returning inside the try means the fallback hint below is only sent on the
                // server or when reflection throws.
                return 1;
            } catch (Throwable ignored) {
            }
        }
        source.m_288197_(() -> Component.m_237113_("[IxnoVo] Live FPS HUD is a client-side overlay (run on client or use /fv fps).").m_130940_(ChatFormatting.YELLOW), false);
        return 1;
    }

    /**
     * Unlike the other client calls, a successful benchmark start does not return early. On the
     * client the source gets the client message and then the server snapshot as well.
     */
    private static int executeBenchmark(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            try {
                Class<?> clientHandler = Class.forName("com.ixnovo.client.ClientHyperFpsHandler");
                Method m = clientHandler.getMethod("startClientBenchmark");
                Object res = m.invoke(null);
                if (res != null) {
                    String msg = res.toString();
                    source.m_288197_(() -> Component.m_237113_(msg).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), false);
                }
            } catch (Throwable ignored) {
            }
        }
        // Read into a local so the message supplier captures a fixed value.
        int aiSaved = AiAndMemoryOptimizerService.getLastThrottledTicksPerSec();
        source.m_288197_(() -> Component.m_237113_("[IxnoVo Server Snapshot] AI-DAB Ticks Saved/s: " + aiSaved + " | " + AiAndMemoryOptimizerService.getMemoryReport()).m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Sets the server view distance, optionally lowers simulation distance, mirrors the value to
     * the client horizon when on the client, and returns the applied chunk count as the command
     * result.
     */
    private static int executeViewDistance(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        MinecraftServer server = source.m_81377_();
        int requestedChunks = IntegerArgumentType.getInteger(context, "chunks");
        // The ceiling is never below 32 even if the config is lower. With config 16, a request of
        // 48 gives maxAllowed 32 and applies 32; with config 64, a request of 48 applies 48.
        int maxAllowed = Math.max(32, IxnoVoConfig.MAX_RENDER_DISTANCE_CHUNKS.get());
        // Keeps the lower bound at 2 alongside the argument's own 2..256 range.
        int appliedChunks = Math.max(2, Math.min(requestedChunks, maxAllowed));

        server.m_6846_().m_11217_(appliedChunks);

        int simDist;
        // Simulation distance is only adjusted for view distances above 32 with auto-decouple
        // enabled, and then is never raised. Current 10 becomes 6, current 4 stays 4.
        if (appliedChunks > 32 && IxnoVoConfig.AUTO_DECOUPLE_SIMULATION_DISTANCE.get()) {
            simDist = Math.min(6, server.m_6846_().m_184213_());
            server.m_6846_().m_184211_(simDist);
        } else {
            // In every other case the current simulation distance is reported unchanged.
            simDist = server.m_6846_().m_184213_();
        }

        // Also sync client-side extended horizon if running on client
        if (FMLEnvironment.dist == Dist.CLIENT) {
            try {
                Class<?> clientHandler = Class.forName("com.ixnovo.client.ClientHyperFpsHandler");
                Method m = clientHandler.getMethod("setClientHorizonChunks", int.class);
                // Failures here are ignored; the server-side distances above are already applied
                // regardless.
                m.invoke(null, appliedChunks);
            } catch (Throwable ignored) {
            }
        }

        // Passes true as the second argument, unlike the read-only reports, because this command
        // changes server settings.
        source.m_288197_(() -> Component.m_237113_("[IxnoVo] Extended Horizon set to " + appliedChunks + " chunks (Simulation Distance locked at " + simDist + " chunks for 20.0 TPS & Hyper-FPS).").m_130940_(ChatFormatting.AQUA), true);
        return appliedChunks;
    }

    /**
     * Sends a telemetry line followed by a memory line. Server distances are read first but only
     * appear when no client summary is available, since a client summary replaces them in the
     * text.
     */
    private static int executeFps(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        MinecraftServer server = source.m_81377_();

        int viewDist = server.m_6846_().m_11312_();
        int simDist = server.m_6846_().m_184213_();
        int aiThrottled = AiAndMemoryOptimizerService.getLastThrottledTicksPerSec();

        // If running on client, try to retrieve client-side FPS/telemetry info as well
        String clientInfo = null;
        if (FMLEnvironment.dist == Dist.CLIENT) {
            try {
                Class<?> clientHandler = Class.forName("com.ixnovo.client.ClientHyperFpsHandler");
                Method m = clientHandler.getMethod("getClientTelemetrySummary");
                Object res = m.invoke(null);
                if (res != null) {
                    clientInfo = res.toString();
                }
            } catch (Throwable ignored) {
            }
        }

        String summaryText = (clientInfo != null)
                ? "[IxnoVo Telemetry] " + clientInfo + " | AI-DAB Saved/s: " + aiThrottled
                : "[IxnoVo Server Telemetry] ViewDist: " + viewDist + " chunks | SimDist: " + simDist + " chunks | AI-DAB Ticks Saved/s: " + aiThrottled;

        source.m_288197_(() -> Component.m_237113_(summaryText).m_130940_(ChatFormatting.GREEN), false);
        source.m_288197_(() -> Component.m_237113_("[IxnoVo Memory] " + AiAndMemoryOptimizerService.getMemoryReport()).m_130940_(ChatFormatting.AQUA), false);

        return 1;
    }

    /**
     * Sends only the memory report line, the same text executeFps sends second.
     */
    private static int executeMemory(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        source.m_288197_(() -> Component.m_237113_("[IxnoVo Memory] " + AiAndMemoryOptimizerService.getMemoryReport()).m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * Gathers diagnostics once and renders them as a header, a summary, and two ranked chunk
     * lists, each through translation keys via ServerI18n.tr. Every argument list must match the
     * placeholders of its key in order.
     */
    private static int executeStats(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        MinecraftServer server = source.m_81377_();

        ChunkLimiterService.ServerDiagnostics diagnostics = ChunkLimiterService.gatherDiagnostics(server, 5);

        // Pause takes precedence over the config flag, so a paused timer reports PAUSED even when
        // auto-sweep is enabled; DISABLED only appears when not paused.
        String timerStatus = ItemSweepService.isPaused() ? "PAUSED" : (IxnoVoConfig.ENABLE_AUTO_SWEEP.get() ? "ACTIVE" : "DISABLED");
        int nextSweepSeconds = ItemSweepService.getSecondsUntilNextSweep();
        int aiSaved = AiAndMemoryOptimizerService.getLastThrottledTicksPerSec();

        source.m_288197_(() -> ServerI18n.tr("ixnovo.command.stats.header")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);

        source.m_288197_(() -> ServerI18n.tr(
                        "ixnovo.command.stats.summary",
                        timerStatus,
                        nextSweepSeconds,
                        diagnostics.totalItemEntities(),
                        diagnostics.totalDroppedItemCount(),
                        diagnostics.totalXpOrbs(),
                        aiSaved)
                .m_130940_(ChatFormatting.YELLOW), false);

        source.m_288197_(() -> ServerI18n.tr("ixnovo.command.stats.top_entities_header")
                .m_130944_(ChatFormatting.AQUA, ChatFormatting.UNDERLINE), false);

        List<ChunkLimiterService.ChunkStatsEntry> topEntities = diagnostics.topEntityChunks();
        // An empty list prints a single gray line instead of entries.
        if (topEntities.isEmpty()) {
            source.m_288197_(() -> ServerI18n.tr("ixnovo.command.stats.no_entity_chunks")
                    .m_130940_(ChatFormatting.GRAY), false);
        } else {
            for (int i = 0; i < topEntities.size(); i++) {
                // Copied into a per-iteration local because the message supplier can only capture
                // effectively final values, and the loop index is not. The first entry gets rank
                // 1.
                int rank = i + 1;
                ChunkLimiterService.ChunkStatsEntry entry = topEntities.get(i);
                source.m_288197_(() -> ServerI18n.tr(
                                "ixnovo.command.stats.entity_chunk_entry",
                                rank,
                                entry.dimensionId(),
                                entry.chunkX(),
                                entry.chunkZ(),
                                entry.centerBlockX(),
                                entry.centerBlockZ(),
                                entry.totalEntities(),
                                entry.monsterCount(),
                                entry.animalCount(),
                                entry.itemEntityCount())
                        .m_130940_(ChatFormatting.WHITE), false);
            }
        }

        source.m_288197_(() -> ServerI18n.tr("ixnovo.command.stats.top_block_entities_header")
                .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.UNDERLINE), false);

        List<ChunkLimiterService.ChunkStatsEntry> topBlockEntities = diagnostics.topBlockEntityChunks();
        // Same empty-list handling as the entity list, with its own translation key.
        if (topBlockEntities.isEmpty()) {
            source.m_288197_(() -> ServerI18n.tr("ixnovo.command.stats.no_block_entity_chunks")
                    .m_130940_(ChatFormatting.GRAY), false);
        } else {
            for (int i = 0; i < topBlockEntities.size(); i++) {
                int rank = i + 1;
                ChunkLimiterService.ChunkStatsEntry entry = topBlockEntities.get(i);
                // This entry key takes fewer arguments than the entity one: block entity count and
                // total entities, but no monster, animal or item counts.
                source.m_288197_(() -> ServerI18n.tr(
                                "ixnovo.command.stats.block_entity_chunk_entry",
                                rank,
                                entry.dimensionId(),
                                entry.chunkX(),
                                entry.chunkZ(),
                                entry.centerBlockX(),
                                entry.centerBlockZ(),
                                entry.blockEntityCount(),
                                entry.totalEntities())
                        .m_130940_(ChatFormatting.WHITE), false);
            }
        }

        return 1;
    }

    /**
     * Runs a sweep immediately, then resets the sweep timer, so the next automatic sweep counts
     * from this manual one. respectMinAge is true for plain "clear" and false for "clear all".
     */
    private static int executeClear(CommandContext<CommandSourceStack> context, boolean respectMinAge) {
        CommandSourceStack source = context.getSource();
        MinecraftServer server = source.m_81377_();

        ItemSweepService.SweepResult result = ItemSweepService.performSweep(server, respectMinAge);
        ItemSweepService.resetTimer();

        // Sent with true as the second argument since it changes world state; the message reports
        // removed entities, removed item total and spared entities.
        source.m_288197_(() -> ServerI18n.tr(
                        "ixnovo.command.clear.success",
                        result.removedEntities(),
                        result.removedTotalItems(),
                        result.sparedEntities())
                .m_130940_(ChatFormatting.GREEN), true);

        // The command result is the number of removed entities, so a sweep that removes nothing
        // returns 0.
        return result.removedEntities();
    }

    /**
     * Flips the sweep pause state; togglePause returns the state after the flip.
     */
    private static int executeToggle(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        boolean nowPaused = ItemSweepService.togglePause();

        if (nowPaused) {
            source.m_288197_(() -> ServerI18n.tr("ixnovo.command.toggle.paused")
                    .m_130940_(ChatFormatting.RED), true);
        } else {
            // Read only after resuming, so it reflects the timer as it stands once unpaused.
            int remaining = ItemSweepService.getSecondsUntilNextSweep();
            source.m_288197_(() -> ServerI18n.tr("ixnovo.command.toggle.resumed", remaining)
                    .m_130940_(ChatFormatting.GREEN), true);
        }

        return 1;
    }
}
