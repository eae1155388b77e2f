// Stand-in for Minecraft (the game, not available here): the data pack resources a reload reads.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
