// Stand-in for Minecraft (the game, not available here): a reference to a registered value.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    /** A holder of the value itself. */
    record Direct<T>(T value) implements Holder<T> {
    }
}
