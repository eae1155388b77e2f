// Stand-in for Minecraft (the game, not available here): one line of text ready to draw, as a font splits it.
package net.minecraft.util;

public final class FormattedCharSequence {
    /** The empty line. */
    public static final FormattedCharSequence f_13691_ = new FormattedCharSequence("");

    private final String text;

    public FormattedCharSequence(String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
