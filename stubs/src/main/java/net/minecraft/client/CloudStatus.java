// Stand-in for Minecraft (the game, not available here): the clouds drawn (none, flat or full).
package net.minecraft.client;

public enum CloudStatus {
    OFF, FAST, FANCY
}
