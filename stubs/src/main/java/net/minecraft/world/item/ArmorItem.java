// Stand-in for Minecraft (the game, not available here): an armour piece.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    private final ArmorMaterial material;

    public ArmorItem(ArmorMaterial material) {
        super(1, Rarity.COMMON);
        this.material = material;
    }

    public ArmorMaterial m_40401_() {
        return material;
    }
}
