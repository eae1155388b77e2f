// Stand-in for Minecraft (the game, not available here): a frame hung on a wall, which may hold a map.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    private boolean framedMap;

    public ItemFrame(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Whether the frame holds a map. */
    public boolean m_218869_() {
        return framedMap;
    }

    public void setFramedMap(boolean framedMap) {
        this.framedMap = framedMap;
    }
}
