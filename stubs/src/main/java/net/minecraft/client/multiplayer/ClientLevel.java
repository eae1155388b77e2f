// Stand-in for Minecraft (the game, not available here): the client's copy of a level, whose entities it ticks itself.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** Blocks may sit at heights minBuildHeight (inclusive) to maxBuildHeight (exclusive). */
    public ClientLevel(ResourceKey<Level> dimension, int minBuildHeight, int maxBuildHeight) {
        super(dimension, true, minBuildHeight, maxBuildHeight);
    }

    /** One client tick of the entities: each that rides nothing ticks. */
    public void tickEntities() {
        for (Entity entity : m_8583_()) {
            if (!entity.m_20159_()) {
                tickNonPassenger(entity);
            }
        }
    }

    /** One client tick of an entity that rides nothing. */
    public void tickNonPassenger(Entity entity) {
        entity.tick();
    }
}
