// Stand-in for Minecraft (the game, not available here): a notice from the game shown in the corner of the screen.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public class SystemToast {
    /** What the notice is about. */
    public enum SystemToastIds {
        PERIODIC_NOTIFICATION
    }

    private final SystemToastIds id;
    private final Component title;
    private final Component description;

    public SystemToast(SystemToastIds id, Component title, Component description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    /** Shows a notice through the toast manager. */
    public static void m_94869_(ToastComponent toasts, SystemToastIds id, Component title, Component description) {
        toasts.addToast(new SystemToast(id, title, description));
    }

    public SystemToastIds getId() {
        return id;
    }

    public Component getTitle() {
        return title;
    }

    public Component getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return id + ": " + title.getString() + " | " + (description == null ? "" : description.getString());
    }
}
