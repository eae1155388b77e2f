// Stand-in for Minecraft (the game, not available here): an entity that lives (mobs and players).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    /** Ticks left of the hurt animation; counts down each tick. */
    public int f_20916_;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (f_20916_ > 0) {
            f_20916_--;
        }
    }
}
