// Stand-in for Minecraft (the game, not available here): the tool tiers used here.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    IRON(2),
    DIAMOND(3),
    NETHERITE(4);

    private final int level;

    Tiers(int level) {
        this.level = level;
    }

    @Override
    public int m_6609_() {
        return level;
    }
}
