// Stand-in for Forge's client events (the game's loader, not available here): posted when an entity's name tag may be drawn.
package net.minecraftforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

/**
 * The result decides: DENY draws no tag, ALLOW draws it, DEFAULT leaves it to the game (drawn for an entity with a
 * custom name).
 */
public class RenderNameTagEvent extends Event {
    private final Entity entity;
    private final Component content;

    public RenderNameTagEvent(Entity entity, Component content) {
        this.entity = entity;
        this.content = content;
    }

    public Entity getEntity() {
        return entity;
    }

    /** The text of the tag. */
    public Component getContent() {
        return content;
    }
}
