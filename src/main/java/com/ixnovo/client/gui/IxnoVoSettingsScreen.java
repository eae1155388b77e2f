/*
 * Shows one of three option pages, chosen by the static lastTab, together with tab buttons, a
 * button to the compatibility report, a preset button and a done button. Each option row reads its
 * ForgeConfigSpec value when built and writes it back on every change, which sets dirty.
 * saveIfDirty then saves SPEC and calls rebuildCaches once. It runs before a tab switch, before
 * the report opens, in m_7379_ and in m_7861_. Switching tabs stores lastTab and calls m_232761_,
 * so m_7856_ has to read lastTab each time to choose the page and the list's top edge.
 */
package com.ixnovo.client.gui;

import com.ixnovo.client.ClientHyperFpsHandler;
import com.ixnovo.compat.CompatibilityManager;
import com.ixnovo.compat.ConflictRule;
import com.ixnovo.config.IxnoVoConfig;
import com.ixnovo.nativecore.NativeFastBridge;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Full on-game configuration GUI (Forge).
 *
 * <ul>
 *   <li>Built as a tabbed Screen (Rendering / Performance / World) plus a button
 *       that opens the compatibility report.</li>
 *   <li>Saves the config only when something actually changed.</li>
 * </ul>
 */
public final class IxnoVoSettingsScreen extends Screen {

    /**
     * lastTab only ever receives these three values; m_7856_ sends anything that is neither
     * Rendering nor Performance to buildWorld.
     */
    private static final int TAB_RENDERING = 0;
    private static final int TAB_PERFORMANCE = 1;
    private static final int TAB_WORLD = 2;

    /**
     * Cycling order for the preset button; "auto" is never sent itself, because wrapping to index
     * 0 sends "reset" instead.
     */
    private static final String[] PRESETS = {"auto", "120", "500", "max", "ultra"};

    /** Remembered across openings so the player lands on the tab they last used. */
    private static int lastTab = TAB_RENDERING;

    private final Screen parent;
    private OptionsList list;
    /**
     * Set by every option change and cleared only in saveIfDirty, including when saving threw.
     */
    private boolean dirty = false;

    public IxnoVoSettingsScreen(Screen parent) {
        super(Component.m_237115_("ixnovo.gui.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        int tabW = 96;
        int gap = 4;
        // Four 96-pixel buttons with three 4-pixel gaps span 396 pixels; on a width of 854 they
        // start at x 229.
        int totalW = tabW * 4 + gap * 3;
        int x0 = (f_96543_ - totalW) / 2;
        int y = 20;
        addTab(x0, y, tabW, TAB_RENDERING, "ixnovo.gui.tab.rendering");
        addTab(x0 + (tabW + gap), y, tabW, TAB_PERFORMANCE, "ixnovo.gui.tab.performance");
        addTab(x0 + (tabW + gap) * 2, y, tabW, TAB_WORLD, "ixnovo.gui.tab.world");
        // Compatibility tab: conflict count badge + jumps to the report screen.
        int warnings = CompatibilityManager.countAtLeast(ConflictRule.Severity.MEDIUM);
        // The label carries the total match count, but it turns gold only when
        // countAtLeast(MEDIUM) is above zero, so lower-severity matches alone keep the default
        // colour.
        Component compatLabel = Component.m_237110_("ixnovo.gui.tab.compat",
                CompatibilityManager.getMatches().size());
        if (warnings > 0) compatLabel = compatLabel.m_6881_().m_130940_(ChatFormatting.GOLD);
        m_142416_(Button.m_253074_(compatLabel, b -> {
            // Edits are written before leaving, and the report receives this screen as its parent.
            saveIfDirty();
            f_96541_.m_91152_(new CompatibilityReportScreen(this));
        }).m_252987_(x0 + (tabW + gap) * 3, y, tabW, 20).m_253136_());

        // World tab shows a note above the list, so its list starts lower.
        list = new OptionsList(f_96541_, f_96543_, f_96544_,
                lastTab == TAB_WORLD ? 60 : 46, f_96544_ - 32, 25);
        // This page choice must agree with the list top chosen just above, which is 60 only for
        // the World page.
        if (lastTab == TAB_RENDERING) buildRendering();
        else if (lastTab == TAB_PERFORMANCE) buildPerformance();
        else buildWorld();
        // The list is registered only after it is filled, and each m_7856_ run creates a fresh
        // list.
        m_7787_(list);

        // The label shows the handler's current profile and is refreshed by cyclePreset.
        m_142416_(Button.m_253074_(presetLabel(), this::cyclePreset)
                .m_252987_(f_96543_ / 2 - 155, f_96544_ - 27, 150, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("ixnovo.gui.preset.tooltip")))
                .m_253136_());
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(f_96543_ / 2 + 5, f_96544_ - 27, 150, 20).m_253136_());
    }

    /** Renders a tab button; the active tab is shown disabled so it reads as "selected". */
    private void addTab(int x, int y, int w, int tab, String key) {
        Button b = Button.m_253074_(Component.m_237115_(key), btn -> {
            // Saving first means the pending edits of the page being left are on disk before the
            // new page is built from the config values.
            saveIfDirty();
            lastTab = tab;
            m_232761_(); // re-init with the newly selected tab
        }).m_252987_(x, y, w, 20).m_253136_();
        b.f_93623_ = lastTab != tab;
        m_142416_(b);
    }

    private void buildRendering() {
        // These slider bounds belong to the GUI; a stored value outside them is clamped for
        // display by slider.
        list.m_232533_(
                bool("entity_culling", IxnoVoConfig.ENABLE_ENTITY_OCCLUSION_CULLING),
                bool("block_entity_culling", IxnoVoConfig.ENABLE_BLOCK_ENTITY_CULLING),
                bool("decoration_culling", IxnoVoConfig.ENABLE_DECORATION_AND_ITEM_CULLING),
                bool("nametag_culling", IxnoVoConfig.ENABLE_NAMETAG_CULLING),
                slider("block_entity_distance", IxnoVoConfig.MAX_BLOCK_ENTITY_RENDER_DISTANCE, 16, 128),
                slider("nametag_distance", IxnoVoConfig.MAX_NAMETAG_RENDER_DISTANCE, 8, 128),
                bool("particle_guard", IxnoVoConfig.ENABLE_PARTICLE_STORM_GUARD),
                slider("particle_cap", IxnoVoConfig.MAX_PARTICLES_PER_LAYER, 128, 4096),
                bool("extended_horizon", IxnoVoConfig.ENABLE_EXTENDED_HORIZON),
                slider("max_render_distance", IxnoVoConfig.MAX_RENDER_DISTANCE_CHUNKS, 32, 256),
                bool("fog_clarity", IxnoVoConfig.ENHANCE_HORIZON_FOG_CLARITY),
                hudToggle()
        );
    }

    private void buildPerformance() {
        list.m_232533_(
                bool("auto_fps_unlock", IxnoVoConfig.ENABLE_AUTO_FPS_UNLOCK),
                bool("native_rust_engine", IxnoVoConfig.ENABLE_NATIVE_RUST_ENGINE),
                bool("adaptive_governor", IxnoVoConfig.ENABLE_ADAPTIVE_FPS_GOVERNOR),
                slider("target_min_fps", IxnoVoConfig.TARGET_MIN_FPS, 30, 360),
                bool("unfocused_saver", IxnoVoConfig.ENABLE_UNFOCUSED_FPS_SAVER),
                slider("unfocused_limit", IxnoVoConfig.UNFOCUSED_FPS_LIMIT, 5, 60),
                bool("raycast_budget", IxnoVoConfig.ENABLE_ULTRA_RAYCAST_BUDGET),
                bool("async_chunks", IxnoVoConfig.ASYNC_CHUNK_UPDATES_BOOST),
                bool("hardware_tier", IxnoVoConfig.AUTO_HARDWARE_TIER_TUNING),
                bool("hardware_turbo", IxnoVoConfig.ENABLE_HARDWARE_AND_NETTY_TURBO),
                bool("compat_autofix", IxnoVoConfig.ENABLE_COMPAT_AUTO_FIXES),
                bool("conflict_warnings", IxnoVoConfig.SHOW_CONFLICT_WARNINGS)
        );
    }

    private void buildWorld() {
        list.m_232533_(
                bool("auto_sweep", IxnoVoConfig.ENABLE_AUTO_SWEEP),
                slider("sweep_interval", IxnoVoConfig.SWEEP_INTERVAL_SECONDS, 60, 3600),
                bool("item_clumping", IxnoVoConfig.ENABLE_ITEM_CLUMPING),
                bool("xp_clumping", IxnoVoConfig.ENABLE_XP_CLUMPING),
                bool("chunk_limiter", IxnoVoConfig.ENABLE_CHUNK_LIMITER),
                slider("max_entities_chunk", IxnoVoConfig.MAX_ENTITIES_PER_CHUNK, 5, 200),
                bool("ai_throttle", IxnoVoConfig.ENABLE_DISTANT_AI_THROTTLING),
                bool("sim_distance_guard", IxnoVoConfig.AUTO_DECOUPLE_SIMULATION_DISTANCE)
        );
    }

    // --- Option builders ---------------------------------------------------------------------

    private OptionInstance<Boolean> bool(String key, ForgeConfigSpec.BooleanValue value) {
        // The caption key is "ixnovo.option." plus the key, and the tooltip key adds ".tooltip";
        // the starting value is read once, when the page is built.
        String k = "ixnovo.option." + key;
        return OptionInstance.m_257874_(
                k,
                OptionInstance.m_231535_(Component.m_237115_(k + ".tooltip")),
                value.get(),
                v -> {
                    // The config value is written before any runtime hook receives v.
                    value.set(v);
                    // Some toggles must also be applied to their runtime owner right away.
                    if (value == IxnoVoConfig.ENABLE_COMPAT_AUTO_FIXES) {
                        com.ixnovo.compat.CompatibilityManager.setAutoFixEnabled(v);
                    } else if (value == IxnoVoConfig.ENABLE_NATIVE_RUST_ENGINE) {
                        com.ixnovo.nativecore.NativeFastBridge.setRuntimeEnabled(v);
                    }
                    // Only the value is set here; the file is written later by saveIfDirty.
                    dirty = true;
                });
    }

    /**
     * The clamp affects only what the slider shows; the config keeps an out-of-range value until
     * the slider is moved, which then stores an in-range v.
     */
    private OptionInstance<Integer> slider(String key, ForgeConfigSpec.IntValue value, int min, int max) {
        String k = "ixnovo.option." + key;
        // Clamp defensively in case a config produced outside the GUI is out of range.
        int current = Math.max(min, Math.min(max, value.get()));
        return new OptionInstance<>(
                k,
                OptionInstance.m_231535_(Component.m_237115_(k + ".tooltip")),
                (caption, v) -> Options.m_231900_(caption, v),
                new OptionInstance.IntRange(min, max),
                current,
                v -> {
                    value.set(v);
                    dirty = true;
                });
    }

    /** Live-HUD toggle also has to react immediately through the handler. */
    private OptionInstance<Boolean> hudToggle() {
        // This uses the same key scheme as bool, but it also notifies ClientHyperFpsHandler after
        // the config has been updated.
        String k = "ixnovo.option.live_hud";
        return OptionInstance.m_257874_(
                k,
                OptionInstance.m_231535_(Component.m_237115_(k + ".tooltip")),
                IxnoVoConfig.SHOW_LIVE_FPS_HUD.get(),
                v -> {
                    IxnoVoConfig.SHOW_LIVE_FPS_HUD.set(v);
                    dirty = true;
                    ClientHyperFpsHandler.setHudFromSettings(v);
                });
    }

    // --- Preset button -----------------------------------------------------------------------

    private Component presetLabel() {
        // The label reflects whatever profile the handler reports, not an entry of PRESETS.
        String current = ClientHyperFpsHandler.getActiveBoostProfile();
        return Component.m_237110_("ixnovo.gui.preset",
                Component.m_237113_(current).m_130940_(ChatFormatting.AQUA));
    }

    private void cyclePreset(Button button) {
        // Matching is by prefix on the lowercased profile, so "Ultra…" maps to 4; any unmatched
        // profile, including "auto", counts as index 0.
        String current = ClientHyperFpsHandler.getActiveBoostProfile().toLowerCase(Locale.ROOT);
        int idx = 0;
        if (current.startsWith("120")) idx = 1;
        else if (current.startsWith("500")) idx = 2;
        else if (current.startsWith("max")) idx = 3;
        else if (current.startsWith("ultra")) idx = 4;
        // For example, idx 4 gives next 0, which applies "reset", and idx 0 gives next 1, which
        // applies "120".
        int next = (idx + 1) % PRESETS.length;
        // Wrapping back to the first preset resets the boost profile.
        ClientHyperFpsHandler.applyBoostPreset(next == 0 ? "reset" : PRESETS[next]);
        button.m_93666_(presetLabel());
    }

    // --- Persistence -------------------------------------------------------------------------

    private void saveIfDirty() {
        // Errors from save or rebuildCaches are swallowed and dirty is still cleared, so this
        // method does not retry the same changes.
        if (dirty) {
            try {
                IxnoVoConfig.SPEC.save();
                // rebuildCaches runs only after a save that did not throw.
                IxnoVoConfig.rebuildCaches();
            } catch (Throwable ignored) {
            }
            dirty = false;
        }
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        m_280273_(gg);
        list.m_88315_(gg, mouseX, mouseY, partialTick);

        // The header adds the native backend label in aqua after the title.
        Component header = Component.m_237119_().m_7220_(f_96539_)
                .m_7220_(Component.m_237113_("  [" + NativeFastBridge.getBackendLabel() + "]")
                        .m_130940_(ChatFormatting.AQUA));
        gg.m_280653_(f_96547_, header, f_96543_ / 2, 7, 0xFFFFFF);
        // The note sits at y 46, and the World list starts at 60 to leave room for it.
        if (lastTab == TAB_WORLD) {
            gg.m_280653_(f_96547_, Component.m_237115_("ixnovo.gui.world_note")
                            .m_130940_(ChatFormatting.GRAY),
                    f_96543_ / 2, 46, 0xAAAAAA);
        }

        super.m_88315_(gg, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Changes are saved before the parent screen is handed to m_91152_.
        saveIfDirty();
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_7861_() {
        // Safety net for screen removal paths that bypass m_7379_ (no-op when already clean).
        saveIfDirty();
    }
}
