package com.ixnovo.tag;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/**
 * Tag keys under the "ixnovo" namespace, nested by registry so an item key cannot be passed
 * where an entity-type key is expected.
 */
public final class ModTags {

    private ModTags() {}

    public static final class Items {

        public static final TagKey<Item> PROTECTED_ITEMS =
                ItemTags.create(new ResourceLocation("ixnovo", "protected_items"));

        private Items() {}
    }

    public static final class EntityTypes {

        public static final TagKey<EntityType<?>> EXEMPT_ENTITIES =
                TagKey.m_203882_(Registries.f_256939_,
                        new ResourceLocation("ixnovo", "exempt_entities"));

        private EntityTypes() {}
    }
}
