// Stand-in for Minecraft (the game, not available here): the material tier of a tool or weapon.
package net.minecraft.world.item;

public interface Tier {
    /** The tier's rank: higher is better. */
    int m_6609_();
}
