// Stand-in for Minecraft (the game, not available here): a farm animal.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Animal extends Mob {
    public Animal(EntityType<?> type, Level level) {
        super(type, level);
    }
}
