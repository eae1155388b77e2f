// Stand-in for Minecraft (the game, not available here): a biome.
package net.minecraft.world.level.biome;

public record Biome(String name) {
}
