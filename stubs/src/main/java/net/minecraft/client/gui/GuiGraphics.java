// Stand-in for Minecraft (the game, not available here): draws a screen's or the HUD's text and boxes; it records each.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** What lies wholly outside the area set by {@link #m_280588_} is clipped away and not recorded. */
public class GuiGraphics {
    /** A text drawn with its top left corner at (x, y). */
    public record Text(String text, int x, int y, int color) {
    }

    /** A box filled from (x1, y1) to (x2, y2). */
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    private final List<Text> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    /** Fills the box. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        if (visible(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2))) {
            fills.add(new Fill(x1, y1, x2, y2, color));
        }
    }

    /** Draws the text at (x, y); returns the x after it. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return drawText(font, text, x, y, color);
    }

    /** Draws the line at (x, y); returns the x after it. */
    public int m_280649_(Font font, FormattedCharSequence line, int x, int y, int color, boolean shadow) {
        return drawText(font, line.getString(), x, y, color);
    }

    /** Draws the text centred on x. */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        String s = text.getString();
        drawText(font, s, centerX - font.m_92895_(s) / 2, y, color);
    }

    /** From now on only draws within the box count, until {@link #m_280618_}. */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        scissors.push(new int[]{x1, y1, x2, y2});
    }

    /** Ends the innermost area set by {@link #m_280588_}. */
    public void m_280618_() {
        scissors.poll();
    }

    private int drawText(Font font, String text, int x, int y, int color) {
        int right = x + font.m_92895_(text);
        if (visible(x, y, right, y + Font.LINE_HEIGHT)) {
            texts.add(new Text(text, x, y, color));
        }
        return right;
    }

    private boolean visible(int x1, int y1, int x2, int y2) {
        int[] s = scissors.peek();
        return s == null || (x1 < s[2] && x2 > s[0] && y1 < s[3] && y2 > s[1]);
    }

    /** The texts drawn, in order. */
    public List<Text> texts() {
        return Collections.unmodifiableList(texts);
    }

    /** The boxes filled, in order. */
    public List<Fill> fills() {
        return Collections.unmodifiableList(fills);
    }
}
