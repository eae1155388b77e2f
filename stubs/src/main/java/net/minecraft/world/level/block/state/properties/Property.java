// Stand-in for Minecraft (the game, not available here): a named property a block state carries a value of.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Whether the value is one this property can hold. */
    public abstract boolean accepts(T value);

    @Override
    public String toString() {
        return name;
    }
}
