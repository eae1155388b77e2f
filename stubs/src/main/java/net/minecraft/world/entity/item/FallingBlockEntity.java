// Stand-in for Minecraft (the game, not available here): a block falling as an entity.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FallingBlockEntity extends Entity {
    public FallingBlockEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
