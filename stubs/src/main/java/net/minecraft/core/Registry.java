// Stand-in for Minecraft (the game, not available here): the type a registry key names.
package net.minecraft.core;

public interface Registry<T> {
}
