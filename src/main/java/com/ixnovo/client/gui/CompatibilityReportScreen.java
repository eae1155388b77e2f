/*
 * Lists the conflict matches from CompatibilityManager as a scrollable column of wrapped text,
 * with two buttons at the bottom. m_7856_ fills lines through buildLines and add, which wrap each
 * component to the smaller of 520 pixels and the screen width minus 40. m_88315_ draws only the
 * lines that fall in the band from TOP to 40 pixels above the bottom, shifted up by scroll. scroll
 * is shared by m_6050_ and m_88315_ and is kept between zero and maxScroll(). maxScroll() depends
 * on lines, so buildLines has to run before the clamp.
 */
package com.ixnovo.client.gui;

import com.ixnovo.compat.CompatibilityManager;
import com.ixnovo.compat.ConflictRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

/** Readable, scrollable list of detected mod conflicts and the fixes applied. */
public final class CompatibilityReportScreen extends Screen {

    /**
     * The list band starts TOP pixels down, below the title drawn at y 12, and each wrapped line
     * takes LINE_H pixels.
     */
    private static final int TOP = 32;
    private static final int LINE_H = 11;

    private final Screen parent;
    private final List<FormattedCharSequence> lines = new ArrayList<>();
    /**
     * Pixel offset into the line list, kept within 0..maxScroll().
     */
    private double scroll = 0;

    public CompatibilityReportScreen(Screen parent) {
        super(Component.m_237115_("ixnovo.gui.compat.title"));
        this.parent = parent;
    }

    /**
     * A language code starting with "ar" selects the Arabic rule titles, advice and report; any
     * failure while reading the setting falls back to false.
     */
    private boolean isArabic() {
        try {
            String lang = f_96541_.f_91066_.f_92075_;
            return lang != null && lang.startsWith("ar");
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    protected void m_7856_() {
        // Lines are rebuilt each time this runs, so they wrap to the current width; the scroll
        // offset is clamped to the new maximum.
        buildLines();
        scroll = Math.min(scroll, maxScroll());
        // The button relabels itself after passing the plain report to f_91068_.m_90911_.
        m_142416_(Button.m_253074_(Component.m_237115_("ixnovo.gui.compat.copy"), b -> {
            f_96541_.f_91068_.m_90911_(CompatibilityManager.buildPlainReport(isArabic()));
            b.m_93666_(Component.m_237115_("ixnovo.gui.compat.copied"));
        }).m_252987_(f_96543_ / 2 - 155, f_96544_ - 27, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(f_96543_ / 2 + 5, f_96544_ - 27, 150, 20).m_253136_());
    }

    private void buildLines() {
        lines.clear();
        boolean ar = isArabic();
        // For example, width 400 gives a wrap of 360, and width 1000 is capped at 520; m_88315_
        // recomputes the same value to centre the column.
        int wrap = Math.min(f_96543_ - 40, 520);
        int mods = CompatibilityManager.getInstalledModCount();
        // A negative installed-mod count is shown as "?".
        add(Component.m_237110_("ixnovo.gui.compat.summary",
                new Object[]{mods < 0 ? "?" : String.valueOf(mods),
                CompatibilityManager.getRuleCount(), CompatibilityManager.getMatches().size()})
                .m_130940_(ChatFormatting.GRAY), wrap);
        add(Component.m_237119_(), wrap);

        List<CompatibilityManager.Match> matches = CompatibilityManager.getMatches();
        if (matches.isEmpty()) {
            add(Component.m_237115_("ixnovo.gui.compat.none").m_130940_(ChatFormatting.GREEN), wrap);
            return;
        }
        for (CompatibilityManager.Match m : matches) {
            ChatFormatting color = colorFor(m.rule.severity);
            MutableComponent head = Component.m_237113_("[" + Component.m_237115_("ixnovo.severity."
                    + m.rule.severity.name().toLowerCase(Locale.ROOT)).getString() + "] ")
                    .m_130944_(color, ChatFormatting.BOLD)
                    .m_7220_(Component.m_237113_(m.rule.title(ar)).m_130940_(ChatFormatting.WHITE));
            add(head, wrap);
            add(Component.m_237113_("  " + String.join(", ", m.mods)).m_130940_(ChatFormatting.DARK_GRAY), wrap);
            add(Component.m_237113_("  " + m.rule.advice(ar)).m_130940_(ChatFormatting.GRAY), wrap);
            // Only the first comma-separated entry of autoFix is checked, so "a, b" tests "a"
            // alone.
            if (m.rule.autoFix != null && CompatibilityManager.isYielded(m.rule.autoFix.split(",")[0].trim())) {
                add(Component.m_237115_("ixnovo.gui.compat.autofixed").m_130940_(ChatFormatting.GREEN), wrap);
            }
            add(Component.m_237119_(), wrap);
        }
        add(Component.m_237115_("ixnovo.gui.compat.footer").m_130940_(ChatFormatting.DARK_GRAY), wrap);
    }

    /**
     * Empty text still takes exactly one blank line, so the spacer components added between
     * entries always occupy a slot.
     */
    private void add(Component c, int wrap) {
        if (c.getString().isEmpty()) {
            lines.add(FormattedCharSequence.f_13691_);
            return;
        }
        lines.addAll(f_96547_.m_92923_(c, wrap));
    }

    /**
     * Any severity other than the three listed falls through to aqua.
     */
    private static ChatFormatting colorFor(ConflictRule.Severity s) {
        switch (s) {
            case CRITICAL: return ChatFormatting.RED;
            case HIGH: return ChatFormatting.GOLD;
            case MEDIUM: return ChatFormatting.YELLOW;
            default: return ChatFormatting.AQUA;
        }
    }

    private int viewHeight() {
        // For example, height 240 leaves 240 - 40 - 32 = 168 pixels for the list.
        return f_96544_ - 40 - TOP;
    }

    private double maxScroll() {
        // For example, 30 lines are 330 pixels, so with a 168-pixel view the maximum is 162; it is
        // zero when everything fits.
        return Math.max(0, lines.size() * LINE_H - viewHeight());
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each unit of delta moves three lines (33 pixels), and a positive delta moves toward
        // zero.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - delta * LINE_H * 3));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        m_280273_(gg);
        gg.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 12, 0xFFFFFF);

        int wrap = Math.min(f_96543_ - 40, 520);
        int left = (f_96543_ - wrap) / 2;
        int bottom = TOP + viewHeight();
        gg.m_280588_(0, TOP, f_96543_, bottom);
        int y = TOP - (int) scroll;
        for (FormattedCharSequence line : lines) {
            // Lines that are partly visible at either edge are still drawn; lines fully outside
            // the band are skipped.
            if (y + LINE_H >= TOP && y <= bottom) {
                gg.m_280649_(f_96547_, line, left, y, 0xFFFFFF, false);
            }
            y += LINE_H;
        }
        gg.m_280618_();
        if (maxScroll() > 0) {
            // The thumb height matches the visible fraction, with a minimum of 20: 168 * 168 / 330
            // gives 85.
            int barH = Math.max(20, (int) ((double) viewHeight() * viewHeight() / (lines.size() * LINE_H)));
            // The maxScroll() > 0 guard keeps this division defined; for example, scroll 81 of 162
            // places the thumb at 32 + 83 / 2 = 73.
            int barY = TOP + (int) ((viewHeight() - barH) * (scroll / maxScroll()));
            gg.m_280509_(f_96543_ - 8, barY, f_96543_ - 4, barY + barH, 0x80FFFFFF);
        }
        super.m_88315_(gg, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Hands the constructor's parent screen to m_91152_.
        f_96541_.m_91152_(parent);
    }
}
