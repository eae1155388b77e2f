// Stand-in for Minecraft (the game, not available here): the chat colours and formats the mod applies.
package net.minecraft;

public enum ChatFormatting {
    GRAY(false),
    DARK_GRAY(false),
    GREEN(false),
    AQUA(false),
    RED(false),
    LIGHT_PURPLE(false),
    YELLOW(false),
    WHITE(false),
    GOLD(false),
    BOLD(true),
    UNDERLINE(true);

    private final boolean format;

    ChatFormatting(boolean format) {
        this.format = format;
    }

    /** True for a format (bold, underline), false for a colour. */
    public boolean isFormat() {
        return format;
    }
}
