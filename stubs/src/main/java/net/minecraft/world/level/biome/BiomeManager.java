// Stand-in for Minecraft (the game, not available here): a level's biome lookup.
package net.minecraft.world.level.biome;

public class BiomeManager {
}
