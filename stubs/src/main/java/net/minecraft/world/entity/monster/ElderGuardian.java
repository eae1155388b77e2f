// Stand-in for Minecraft (the game, not available here): the elder guardian.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ElderGuardian extends Monster {
    public ElderGuardian(EntityType<?> type, Level level) {
        super(type, level);
    }
}
