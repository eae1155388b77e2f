// Stand-in for Minecraft (the game, not available here): a widget of a screen, a labelled box that can be pressed.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, Renderable {
    /** Whether it can be pressed. */
    public boolean f_93623_ = true;
    /** Whether it is shown (a hidden widget is neither drawn nor pressed). */
    public boolean f_93624_ = true;

    private int x;
    private int y;
    private final int width;
    private final int height;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int m_252754_() {
        return x;
    }

    public int m_252907_() {
        return y;
    }

    public int m_5711_() {
        return width;
    }

    public int m_93694_() {
        return height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Sets the label. */
    public void m_93666_(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** Presses the widget, as a click on it does; false (and nothing happens) when it is hidden or inactive. */
    public boolean press() {
        if (!f_93624_ || !f_93623_) {
            return false;
        }
        onPress();
        return true;
    }

    /** What pressing does. */
    protected void onPress() {
    }

    /** Draws the box and the label centred in it (grey when inactive), when shown. */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) {
            return;
        }
        Font font = Minecraft.m_91087_().f_91062_;
        guiGraphics.m_280509_(x, y, x + width, y + height, 0xFF404040);
        guiGraphics.m_280653_(font, getMessage(), x + width / 2, y + (height - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }
}
