// Stand-in for Minecraft (the game, not available here): a part of a screen that takes input.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** The mouse wheel turned by {@code delta} steps (positive away from the user); true when it was used. */
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }
}
