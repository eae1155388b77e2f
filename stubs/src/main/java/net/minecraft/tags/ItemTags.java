// Stand-in for Minecraft (the game, not available here): item tag keys.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private static final ResourceKey<Registry<Item>> ITEM = ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "item"));

    private ItemTags() {
    }

    /** The item tag of that name. */
    public static TagKey<Item> create(ResourceLocation location) {
        return TagKey.m_203882_(ITEM, location);
    }
}
