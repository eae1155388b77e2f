// Stand-in for Minecraft (the game, not available here): a map of saved data by name.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values are plain Java ones: Byte, Short, Integer, Long, Float, Double, String, a List (a list tag) or a
 * CompoundTag.
 */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Puts a value of one of the kinds above. */
    public CompoundTag put(String key, Object value) {
        if (typeOf(value) < 0) {
            throw new IllegalArgumentException("Not a tag value: " + value);
        }
        values.put(key, value);
        return this;
    }

    /** Puts a short. */
    public void m_128376_(String key, short value) {
        values.put(key, value);
    }

    /** Puts an int. */
    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    /** The number under the key as an int, 0 if absent or not a number. */
    public int m_128451_(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    /** The number under the key as a short, 0 if absent or not a number. */
    public short m_128448_(String key) {
        return values.get(key) instanceof Number n ? n.shortValue() : 0;
    }

    /** The compound under the key, an empty one if absent. */
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** Whether the key is present. */
    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    /** Whether the key holds a value of the given type id. */
    public boolean m_128425_(String key, int type) {
        return values.containsKey(key) && typeOf(values.get(key)) == type;
    }

    /** Whether nothing is held. */
    public boolean m_128456_() {
        return values.isEmpty();
    }

    public Object get(String key) {
        return values.get(key);
    }

    /** A deep copy. */
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, copyOf(v)));
        return copy;
    }

    private static Object copyOf(Object value) {
        if (value instanceof CompoundTag c) return c.copy();
        if (value instanceof List<?> l) return new ArrayList<>(l.stream().map(CompoundTag::copyOf).toList());
        return value;
    }

    private static int typeOf(Object value) {
        if (value instanceof Byte) return 1;
        if (value instanceof Short) return 2;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Float) return 5;
        if (value instanceof Double) return 6;
        if (value instanceof String) return TAG_STRING;
        if (value instanceof List<?>) return TAG_LIST;
        if (value instanceof CompoundTag) return TAG_COMPOUND;
        return -1;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
