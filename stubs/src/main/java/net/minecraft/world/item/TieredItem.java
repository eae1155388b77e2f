// Stand-in for Minecraft (the game, not available here): a tool or weapon of a tier.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier) {
        super(1, Rarity.COMMON);
        this.tier = tier;
    }

    public Tier m_43314_() {
        return tier;
    }
}
