// Stand-in for Minecraft (the game, not available here): the armour materials used here.
package net.minecraft.world.item;

public enum ArmorMaterials implements ArmorMaterial { IRON, DIAMOND, NETHERITE }
