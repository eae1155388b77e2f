// Stand-in for Minecraft (the game, not available here): a kind of block.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private static final Map<BlockState, Integer> STATE_IDS = new HashMap<>();

    private final boolean collides;
    private final boolean holdsBlockEntity;
    private final boolean occludes;
    private final boolean emissive;
    private final VoxelShape shape;
    private BlockState defaultState = new BlockState(this);

    /**
     * A block that, when solid, fills its cell and hides what is behind it.
     *
     * @param collides         whether the block is solid (stops entities and rays)
     * @param holdsBlockEntity whether a block entity (e.g. a chest's inventory) sits with it
     */
    public Block(boolean collides, boolean holdsBlockEntity) {
        this(collides, holdsBlockEntity, collides, false, collides ? VoxelShape.BLOCK : VoxelShape.EMPTY);
    }

    /**
     * @param occludes whether the block hides what is behind it
     * @param emissive whether the block is drawn at full light
     * @param shape    the block's shape within its cell
     */
    public Block(boolean collides, boolean holdsBlockEntity, boolean occludes, boolean emissive, VoxelShape shape) {
        this.collides = collides;
        this.holdsBlockEntity = holdsBlockEntity;
        this.occludes = occludes;
        this.emissive = emissive;
        this.shape = shape;
    }

    /** The number of the state, the same for equal states and distinct for different ones (given in the order asked). */
    public static synchronized int m_49956_(BlockState state) {
        return STATE_IDS.computeIfAbsent(state, s -> STATE_IDS.size());
    }

    /** Whether the shape fills the whole cell. */
    public static boolean m_49916_(VoxelShape shape) {
        AABB b = shape.bounds();
        return b != null && b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** Sets the state {@link #defaultBlockState()} returns (a block with properties sets their first values). */
    protected void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public boolean hasCollision() {
        return collides;
    }

    public boolean hasBlockEntity() {
        return holdsBlockEntity;
    }

    public boolean occludes() {
        return occludes;
    }

    public boolean isEmissive() {
        return emissive;
    }

    /** The shape of the state within its cell. */
    public VoxelShape getShape(BlockState state) {
        return shape;
    }
}
