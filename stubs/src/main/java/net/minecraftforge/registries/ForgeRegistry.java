// Stand-in for Forge (the game's loader, not available here): a registry mapping ids to values and back, with tags.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class ForgeRegistry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();
    private final Map<T, Integer> numbers = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    /** Registers the value under the id; returns the value. */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id) || keys.containsKey(value)) {
            throw new IllegalStateException("Already registered: " + id);
        }
        byId.put(id, value);
        keys.put(value, id);
        numbers.put(value, numbers.size());
        return value;
    }

    /** The id of the value, null if it is not registered. */
    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    /** The value of the id, null if none. */
    public T getValue(ResourceLocation id) {
        return byId.get(id);
    }

    /** Every registered id, in registration order. */
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    /** The number of the value in registration order, -1 if it is not registered. */
    public int getId(T value) {
        return numbers.getOrDefault(value, -1);
    }

    /** Puts the value into the tag. */
    public void addToTag(TagKey<T> tag, T value) {
        tags.computeIfAbsent(tag, t -> Collections.newSetFromMap(new IdentityHashMap<>())).add(value);
    }

    /** Whether the tag holds the value. */
    public boolean isInTag(TagKey<T> tag, T value) {
        Set<T> members = tags.get(tag);
        return members != null && members.contains(value);
    }
}
