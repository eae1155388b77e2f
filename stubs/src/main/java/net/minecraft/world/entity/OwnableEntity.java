// Stand-in for Minecraft (the game, not available here): an entity that may have an owner.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    /** The owner's id, null if none. */
    UUID m_21805_();
}
