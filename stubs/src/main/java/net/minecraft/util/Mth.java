// Stand-in for Minecraft (the game, not available here): maths helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** The largest whole number not above the value. */
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }
}
