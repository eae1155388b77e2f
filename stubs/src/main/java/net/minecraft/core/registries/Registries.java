// Stand-in for Minecraft (the game, not available here): the keys of the game's registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class Registries {
    /** The entity type registry. */
    public static final ResourceKey<Registry<EntityType<?>>> f_256939_ =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "entity_type"));

    private Registries() {
    }
}
