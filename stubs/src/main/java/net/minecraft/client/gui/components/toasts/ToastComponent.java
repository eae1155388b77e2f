// Stand-in for Minecraft (the game, not available here): the toast manager, which records every toast shown.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToastComponent {
    private final List<SystemToast> shown = new ArrayList<>();

    public void addToast(SystemToast toast) {
        shown.add(toast);
    }

    /** Every toast shown, oldest first. */
    public List<SystemToast> getToasts() {
        return Collections.unmodifiableList(shown);
    }
}
