// Stand-in for Minecraft (the game, not available here): a dimension holding entities and blocks in loaded chunks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements BlockAndTintGetter {
    private static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, new ResourceLocation("minecraft", "the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION, new ResourceLocation("minecraft", "the_end"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final int minBuildHeight;
    private final int maxBuildHeight;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    private final ChunkSource chunkSource = new ChunkSource(chunks);
    private final BlockPos spawnPos = new BlockPos(0, 64, 0);
    private final BiomeManager biomeManager = new BiomeManager();
    private final WorldBorder worldBorder = new WorldBorder();
    private int seaLevel = 63;

    /** Blocks may sit at heights minBuildHeight (inclusive) to maxBuildHeight (exclusive). */
    protected Level(ResourceKey<Level> dimension, boolean clientSide, int minBuildHeight, int maxBuildHeight) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.minBuildHeight = minBuildHeight;
        this.maxBuildHeight = maxBuildHeight;
    }

    /** Whether this is a client's copy of the level. */
    public boolean m_5776_() {
        return clientSide;
    }

    /** The dimension's key. */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** The lowest block height. */
    public int m_141937_() {
        return minBuildHeight;
    }

    /** One above the highest block height. */
    public int m_151558_() {
        return maxBuildHeight;
    }

    /** The lowest section (16 blocks high) index. */
    public int m_151560_() {
        return minBuildHeight >> 4;
    }

    /** One above the highest section index. */
    public int m_151561_() {
        return ((maxBuildHeight - 1) >> 4) + 1;
    }

    /** The height of the sea surface. */
    public int m_5736_() {
        return seaLevel;
    }

    public void setSeaLevel(int seaLevel) {
        this.seaLevel = seaLevel;
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    public BiomeManager getBiomeManager() {
        return biomeManager;
    }

    /** The world spawn. */
    public BlockPos m_220360_() {
        return spawnPos;
    }


    /** The loaded chunks. */
    public ChunkSource m_7726_() {
        return chunkSource;
    }

    /** Whether the chunk at (x, z) is loaded. */
    public boolean m_7232_(int x, int z) {
        return chunks.containsKey(new ChunkPos(x, z).m_45588_());
    }

    /** The chunk at (x, z), loaded (as an empty chunk) if it was not. */
    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(new ChunkPos(x, z).m_45588_(), k -> new LevelChunk(this));
    }

    /** The block at the position; air where nothing was placed or the chunk is not loaded. */
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunkSource.m_7131_(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk != null ? chunk.getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return getBlockState(pos);
    }

    /**
     * Sky light is 15 where no solid block stands above the position (up to the top of the level) and 0 under one;
     * block light is 0 everywhere, as no block here gives off light.
     */
    @Override
    public int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) {
            return 0;
        }
        LevelChunk chunk = chunkSource.m_7131_(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) {
            return 15;
        }
        for (int y = Math.max(pos.getY() + 1, minBuildHeight); y < maxBuildHeight; y++) {
            if (chunk.getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).m_60734_().hasCollision()) {
                return 0;
            }
        }
        return 15;
    }

    /** Places the block, loading its chunk; false outside the build heights. */
    public boolean setBlock(BlockPos pos, BlockState state) {
        if (pos.getY() < minBuildHeight || pos.getY() >= maxBuildHeight) {
            return false;
        }
        getChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state);
        return true;
    }

    /** Adds an entity made for this level, loading its chunk; false if it is removed or already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.m_9236_() != this || entity.m_213877_() || entities.contains(entity)) {
            return false;
        }
        ChunkPos at = entity.m_146902_();
        getChunk(at.f_45578_, at.f_45579_);
        entities.add(entity);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        return true;
    }

    /** Every entity in the level that is not removed, in the order they were added. */
    public List<Entity> m_8583_() {
        entities.removeIf(Entity::m_213877_);
        return new ArrayList<>(entities);
    }

    /** The entities other than {@code except} whose box meets {@code box} and that pass the test. */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> test) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : m_8583_()) {
            if (e != except && e.m_20191_().intersects(box) && test.test(e)) {
                found.add(e);
            }
        }
        return found;
    }

    /** The entities of the given class whose box meets {@code box} and that pass the test. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> found = new ArrayList<>();
        for (Entity e : m_8583_()) {
            if (type.isInstance(e) && e.m_20191_().intersects(box) && test.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    /**
     * Traces the ray block by block: BLOCK at the first block it passes through that stops it (one with collision, or
     * for a VISUAL ray one with any shape), else MISS at the block where it ends.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        double x0 = context.from.f_82479_, y0 = context.from.f_82480_, z0 = context.from.f_82481_;
        double dx = context.to.f_82479_ - x0, dy = context.to.f_82480_ - y0, dz = context.to.f_82481_ - z0;
        int x = (int) Math.floor(x0), y = (int) Math.floor(y0), z = (int) Math.floor(z0);
        int endX = (int) Math.floor(context.to.f_82479_), endY = (int) Math.floor(context.to.f_82480_), endZ = (int) Math.floor(context.to.f_82481_);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tMaxX = boundary(x0, x, dx), tMaxY = boundary(y0, y, dy), tMaxZ = boundary(z0, z, dz);
        double tDeltaX = dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dx);
        double tDeltaY = dy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dy);
        double tDeltaZ = dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dz);
        int steps = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z);
        for (int i = 0; ; i++) {
            BlockPos at = new BlockPos(x, y, z);
            BlockState state = getBlockState(at);
            boolean stops = context.block == ClipContext.Block.VISUAL ? !state.m_60734_().getShape(state).isEmpty() : state.m_60734_().hasCollision();
            if (stops) {
                return new BlockHitResult(HitResult.Type.BLOCK, at);
            }
            if (i >= steps) {
                return new BlockHitResult(HitResult.Type.MISS, at);
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
    }

    /** The ray's parameter (0 at the start, 1 at the end) where it first leaves the start cell along one axis. */
    private static double boundary(double start, int cell, double delta) {
        if (delta > 0) {
            return (cell + 1 - start) / delta;
        }
        if (delta < 0) {
            return (start - cell) / -delta;
        }
        return Double.POSITIVE_INFINITY;
    }
}
