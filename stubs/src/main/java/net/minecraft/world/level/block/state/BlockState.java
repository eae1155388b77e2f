// Stand-in for Minecraft (the game, not available here): a block as placed in a level, with the values of its properties.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    /** The block's state with no property values. */
    public BlockState(Block block) {
        this(block, Map.of());
    }

    private BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block m_60734_() {
        return block;
    }

    /** The value of the property; throws if the state has no such property. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        return (T) value;
    }

    /** The same block with the property set to the value (added if the state had no such property). */
    public <T extends Comparable<T>> BlockState setValue(Property<T> property, T value) {
        if (!property.accepts(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, Collections.unmodifiableMap(changed));
    }

    /** Whether the block hides what is behind it. */
    public boolean m_60815_() {
        return block.occludes();
    }

    /** Whether a block entity sits with the block. */
    public boolean m_155947_() {
        return block.hasBlockEntity();
    }

    /** The block's shape within its cell. */
    public VoxelShape m_60768_(BlockGetter level, BlockPos pos) {
        return block.getShape(this);
    }

    /** Whether the block is drawn as a solid cube: its shape fills the cell and it hides what is behind it. */
    public boolean m_60838_(BlockGetter level, BlockPos pos) {
        return Block.m_49916_(block.getShape(this)) && block.occludes();
    }

    /** Whether the block glows: it is drawn at full light whatever the light around it. */
    public boolean m_60788_(BlockGetter level, BlockPos pos) {
        return block.isEmissive();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(block) + values.hashCode();
    }

    @Override
    public String toString() {
        return ForgeRegistries.BLOCKS.getKey(block) + (values.isEmpty() ? "" : values.toString());
    }
}
