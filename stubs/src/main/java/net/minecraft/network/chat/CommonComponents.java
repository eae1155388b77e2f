// Stand-in for Minecraft (the game, not available here): texts many screens share.
package net.minecraft.network.chat;

public final class CommonComponents {
    /** The label of the button that closes a screen. */
    public static final Component f_130655_ = Component.m_264642_("gui.done", "Done");

    private CommonComponents() {
    }
}
