// Stand-in for Minecraft (the game, not available here): marks a hostile entity.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
