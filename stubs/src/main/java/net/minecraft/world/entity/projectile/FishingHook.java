// Stand-in for Minecraft (the game, not available here): the hook at the end of a cast fishing line.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FishingHook extends Projectile {
    public FishingHook(EntityType<?> type, Level level) {
        super(type, level);
    }
}
