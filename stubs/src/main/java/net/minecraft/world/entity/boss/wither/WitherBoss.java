// Stand-in for Minecraft (the game, not available here): the wither, a boss.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster {
    public WitherBoss(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** A boss stays in its dimension. */
    @Override
    public boolean m_6072_() {
        return false;
    }
}
