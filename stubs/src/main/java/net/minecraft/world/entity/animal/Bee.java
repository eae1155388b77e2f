// Stand-in for Minecraft (the game, not available here): the bee.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Bee extends Animal {
    public Bee(EntityType<?> type, Level level) {
        super(type, level);
    }
}
