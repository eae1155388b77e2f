// Stand-in for Minecraft (the game, not available here): a screen of widgets shown over (or instead of) the world.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Screen implements GuiEventListener, Renderable {
    /** The title. */
    protected final Component f_96539_;
    /** The game, the font and the size in GUI pixels, set by {@link #init}. */
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;

    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Sets the screen up in the game at the size: its widgets are built anew ({@link #m_7856_}), then ScreenEvent.Init.Post is posted. */
    public void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_232761_();
    }

    /** Builds the screen's widgets. */
    protected void m_7856_() {
    }

    /** Clears the widgets and builds them again, as at init (the Init.Post event included). */
    protected void m_232761_() {
        children.clear();
        renderables.clear();
        m_7856_();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, Collections.unmodifiableList(children),
                this::addListener, this::removeWidget));
    }

    private void addListener(GuiEventListener listener) {
        children.add(listener);
        if (listener instanceof Renderable r) {
            renderables.add(r);
        }
    }

    /** Adds a widget that is drawn and takes input. */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        children.add(widget);
        renderables.add(widget);
        return widget;
    }

    /** Adds a part that takes input; the screen draws it itself. */
    protected <T extends GuiEventListener> T m_7787_(T listener) {
        children.add(listener);
        return listener;
    }

    protected void removeWidget(GuiEventListener listener) {
        children.remove(listener);
        renderables.remove(listener);
    }

    /** The parts taking input, in the order added. */
    public List<GuiEventListener> children() {
        return Collections.unmodifiableList(children);
    }

    /** The widgets drawn, in the order added. */
    public List<Renderable> renderables() {
        return Collections.unmodifiableList(renderables);
    }

    public Component getTitle() {
        return f_96539_;
    }

    /** Darkens the whole screen behind the widgets. */
    public void m_280273_(GuiGraphics guiGraphics) {
        guiGraphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    /** Draws the widgets. */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : new ArrayList<>(renderables)) {
            renderable.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /** Passes the wheel to the parts, until one uses it. */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6050_(mouseX, mouseY, delta)) {
                return true;
            }
        }
        return false;
    }

    /** Closes the screen (Escape, or a Done button): no screen is shown then. */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** Called when another screen (or none) takes this one's place. */
    public void m_7861_() {
    }
}
