// Stand-in for Minecraft (the game, not available here): a set of item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    /** The number of slots. */
    int m_6643_();

    /** The stack in the slot. */
    ItemStack m_8020_(int slot);
}
