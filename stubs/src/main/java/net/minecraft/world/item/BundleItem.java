// Stand-in for Minecraft (the game, not available here): the bundle, an item that holds items.
package net.minecraft.world.item;

public class BundleItem extends Item {
    public BundleItem() {
        super(1, Rarity.COMMON);
    }
}
