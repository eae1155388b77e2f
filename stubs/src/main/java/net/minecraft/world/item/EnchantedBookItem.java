// Stand-in for Minecraft (the game, not available here): the enchanted book.
package net.minecraft.world.item;

public class EnchantedBookItem extends Item {
    public EnchantedBookItem() {
        super(1, Rarity.UNCOMMON);
    }
}
