// Stand-in for Minecraft (the game, not available here): the material of an armour piece.
package net.minecraft.world.item;

public interface ArmorMaterial {
}
