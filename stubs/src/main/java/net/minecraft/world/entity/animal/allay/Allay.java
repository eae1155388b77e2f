// Stand-in for Minecraft (the game, not available here): the allay.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Allay extends Mob {
    public Allay(EntityType<?> type, Level level) {
        super(type, level);
    }
}
