// Stand-in for Minecraft (the game, not available here): the ender dragon, a boss.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob implements Enemy {
    public EnderDragon(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** A boss stays in its dimension. */
    @Override
    public boolean m_6072_() {
        return false;
    }
}
