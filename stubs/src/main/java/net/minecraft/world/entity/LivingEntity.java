// Stand-in for Minecraft (the game, not available here): an entity that lives (mobs and players).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;

public class LivingEntity extends Entity {
    /** Ticks left of the hurt animation; counts down each tick. */
    public int f_20916_;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** One tick, unless a LivingTickEvent listener cancels it. */
    @Override
    public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.tick();
        if (f_20916_ > 0) {
            f_20916_--;
        }
    }
}
