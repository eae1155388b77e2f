// Stand-in for Minecraft (the game, not available here): a kind of item.
package net.minecraft.world.item;

import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    final int maxStackSize;
    final Rarity rarity;

    public Item(int maxStackSize, Rarity rarity) {
        this.maxStackSize = maxStackSize;
        this.rarity = rarity;
    }

    /** The item's number in the item registry, -1 if it is not registered. */
    public static int m_41393_(Item item) {
        return ForgeRegistries.ITEMS.getId(item);
    }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.ITEMS.getKey(this));
    }
}
