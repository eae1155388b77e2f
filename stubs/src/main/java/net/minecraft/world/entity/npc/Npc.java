// Stand-in for Minecraft (the game, not available here): marks a non-player character.
package net.minecraft.world.entity.npc;

public interface Npc {
}
