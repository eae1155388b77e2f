// Stand-in for Minecraft (the game, not available here): a scrolling list of options, a button or slider row each.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A row is a button for on/off and choice options (pressing steps the value) and a slider for numbers. */
public class OptionsList implements GuiEventListener, Renderable {
    /** The row of one option; its label shows the option's caption and value. */
    public static class Row extends AbstractWidget {
        private final OptionInstance<?> option;

        Row(OptionInstance<?> option, int x, int y, int width, int height) {
            super(x, y, width, height, option.getMessage());
            this.option = option;
            setTooltip(option.getTooltip());
        }

        public OptionInstance<?> option() {
            return option;
        }

        /** Whether the row is a slider (a number from a range) rather than a button. */
        public boolean isSlider() {
            return option.isSlider();
        }

        @Override
        public Component getMessage() {
            return option.getMessage();
        }

        /** A button steps to the next value; a slider does nothing. */
        @Override
        protected void onPress() {
            option.cycle();
        }

        /** Sets the value from text (a number, true/false, a choice's name); false if the option refuses it. */
        public boolean setValue(String text) {
            return f_93624_ && f_93623_ && option.setFromText(text);
        }
    }

    private final int width;
    private final int top;
    private final int bottom;
    private final int itemHeight;
    private final List<Row> rows = new ArrayList<>();
    private int scroll;

    /** A list drawn between {@code top} and {@code bottom} of a screen {@code width} wide, rows {@code itemHeight} apart. */
    public OptionsList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
        this.width = width;
        this.top = top;
        this.bottom = bottom;
        this.itemHeight = itemHeight;
    }

    /** Adds a row for each option. */
    public void m_232533_(OptionInstance<?>... options) {
        for (OptionInstance<?> option : options) {
            rows.add(new Row(option, width / 2 - 155, 0, 310, 20));
        }
        layout();
    }

    /** The rows, top first. */
    public List<Row> rows() {
        return Collections.unmodifiableList(rows);
    }

    /** Places the rows by the scroll; a row is shown when it lies wholly between the list's top and bottom. */
    private void layout() {
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            int y = top + 4 + i * itemHeight - scroll;
            row.setPosition(row.m_252754_(), y);
            row.f_93624_ = y >= top && y + row.m_93694_() <= bottom;
        }
    }

    private int maxScroll() {
        return Math.max(0, rows.size() * itemHeight + 8 - (bottom - top));
    }

    /** Scrolls the list by rows, within its bounds. */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        scroll = (int) Math.max(0, Math.min(maxScroll(), scroll - delta * itemHeight));
        layout();
        return true;
    }

    /** Draws the rows that are shown. */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Row row : rows) {
            row.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }
}
