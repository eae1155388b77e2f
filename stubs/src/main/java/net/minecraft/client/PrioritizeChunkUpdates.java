// Stand-in for Minecraft (the game, not available here): which chunk rebuilds are done at once rather than in the background.
package net.minecraft.client;

public enum PrioritizeChunkUpdates {
    /** None: every rebuild runs in the background (the mod's choice). */
    NONE,
    /** Those near the player (the default here; the mod names only NONE). */
    NEARBY
}
