// Stand-in for Forge's client GUI (the game's loader, not available here): the game's own HUD layers, in drawing order.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    CROSSHAIR("crosshair"),
    HOTBAR("hotbar"),
    CHAT_PANEL("chat_panel");

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String id) {
        type = new NamedGuiOverlay(new ResourceLocation("minecraft", id));
    }

    /** The layer (the same object on every call). */
    public NamedGuiOverlay type() {
        return type;
    }
}
