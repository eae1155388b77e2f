// Stand-in for Minecraft (the game, not available here): a villager or trader.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class AbstractVillager extends Mob implements Npc {
    public AbstractVillager(EntityType<?> type, Level level) {
        super(type, level);
    }
}
