// Stand-in for Minecraft (the game, not available here): what the camera is in, which decides its fog.
package net.minecraft.world.level.material;

public enum FogType {
    NONE, WATER, LAVA
}
