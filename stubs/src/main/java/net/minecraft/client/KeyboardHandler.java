// Stand-in for Minecraft (the game, not available here): the keyboard's side of the client, holding the clipboard.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    /** Puts the text on the clipboard. */
    public void m_90911_(String text) {
        clipboard = text;
    }

    public String getClipboard() {
        return clipboard;
    }
}
