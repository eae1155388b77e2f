// Stand-in for Minecraft (the game, not available here): how many particles are shown.
package net.minecraft.client;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
