/*
 * Caps how many monster and farm-animal entities each loaded chunk may hold on a server, and also
 * reports per-chunk entity and block-entity counts. Join events only record the entity's dimension
 * and chunk key in the concurrent PENDING_CHUNKS set. The tick handler drains that set every 20
 * ticks into single-chunk checks, and once per configured interval discards it in favour of a full
 * scan of chunks near players plus force-loaded chunks. Both paths end in
 * enforceLimitInSingleChunk, which filters exempt entities, groups the rest, sorts them by age
 * order and discards the excess. Diagnostics reuse the same chunk collection and box helpers but
 * only count.
 */
package com.ixnovo.service;

import com.ixnovo.config.IxnoVoConfig;
import com.ixnovo.tag.ModTags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Npc;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

/**
 * Per-chunk entity cap. Chunks are re-checked when an entity joins them, and all
 * active chunks are scanned once per configured interval.
 */
public final class ChunkLimiterService {

    /**
     * Built once at class load; isExempt checks every entity type against it next to the explicit
     * boss classes.
     */
    private static final TagKey<EntityType<?>> FORGE_BOSSES_TAG =
            TagKey.m_203882_(Registries.f_256939_,
                    new ResourceLocation("forge", "bosses"));

    /**
     * Sorts ascending by f_19797_, with ties broken by m_19879_ descending. collectExcess culls
     * from the front of the sorted list, so with values 5, 40 (m_19879_ 7) and 40 (m_19879_ 9) the
     * order is 5, then 40/9, then 40/7.
     */
    private static final Comparator<Entity> NEWEST_FIRST_COMPARATOR =
            Comparator.<Entity>comparingInt(e -> e.f_19797_)
                    .thenComparing(Comparator.comparingInt(Entity::m_19879_).reversed());

    /**
     * The exact reverse: largest f_19797_ first, and on ties the smaller m_19879_ first.
     */
    private static final Comparator<Entity> OLDEST_FIRST_COMPARATOR =
            NEWEST_FIRST_COMPARATOR.reversed();

    // Chunks that need an enforcement check (populated by entity join events)
    private static final Set<PendingChunkCheck> PENDING_CHUNKS = ConcurrentHashMap.newKeySet();

    /**
     * Counts calls to onServerTick since the last full scan. Unlike PENDING_CHUNKS it is a plain
     * static int, and only onServerTick and resetState touch it.
     */
    private static int enforceTimer = 0;

    /**
     * Only static members exist, so no instances are made.
     */
    private ChunkLimiterService() {}

    /** Clears pending checks and the tick counter. */
    public static void resetState() {
        PENDING_CHUNKS.clear();
        enforceTimer = 0;
    }

    // --- Pending check ---

    public static final class PendingChunkCheck {
        /**
         * Value key for one chunk in one dimension. Because equals and hashCode cover both fields,
         * many joins in the same chunk collapse into a single pending entry.
         */
        private final ResourceKey<Level> dimension;
        private final long chunkPosLong;

        public PendingChunkCheck(ResourceKey<Level> dimension, long chunkPosLong) {
            this.dimension = dimension;
            this.chunkPosLong = chunkPosLong;
        }

        public ResourceKey<Level> dimension() { return dimension; }
        public long chunkPosLong() { return chunkPosLong; }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PendingChunkCheck)) return false;
            PendingChunkCheck that = (PendingChunkCheck) o;
            // Both fields must match, so equal chunk coordinates in different dimensions stay
            // separate entries.
            return chunkPosLong == that.chunkPosLong && Objects.equals(dimension, that.dimension);
        }

        @Override public int hashCode() { return Objects.hash(dimension, chunkPosLong); }
    }

    // --- Diagnostics dataclasses ---

    public static final class ChunkStatsEntry {
        /**
         * Immutable per-chunk snapshot built by gatherDiagnostics. blockEntityCount comes from the
         * chunk itself, while the other counts come from an entity box query.
         */
        private final String dimensionId;
        private final int chunkX, chunkZ;
        private final int totalEntities, monsterCount, animalCount, itemEntityCount, blockEntityCount;

        public ChunkStatsEntry(String dimensionId, int chunkX, int chunkZ,
                               int totalEntities, int monsterCount, int animalCount,
                               int itemEntityCount, int blockEntityCount) {
            this.dimensionId    = dimensionId;
            this.chunkX         = chunkX;
            this.chunkZ         = chunkZ;
            this.totalEntities  = totalEntities;
            this.monsterCount   = monsterCount;
            this.animalCount    = animalCount;
            this.itemEntityCount = itemEntityCount;
            this.blockEntityCount = blockEntityCount;
        }

        public String dimensionId()     { return dimensionId; }
        public int chunkX()             { return chunkX; }
        public int chunkZ()             { return chunkZ; }
        public int totalEntities()      { return totalEntities; }
        public int monsterCount()       { return monsterCount; }
        public int animalCount()        { return animalCount; }
        public int itemEntityCount()    { return itemEntityCount; }
        public int blockEntityCount()   { return blockEntityCount; }
        /**
         * Chunk coordinate times 16 plus 8 gives the middle block; chunkX = -3 gives -48 + 8 =
         * -40.
         */
        public int centerBlockX()       { return (chunkX << 4) + 8; }
        public int centerBlockZ()       { return (chunkZ << 4) + 8; }
    }

    /**
     * Result of gatherDiagnostics; it stores the two lists it is given without copying them.
     */
    public static final class ServerDiagnostics {
        private final int totalItemEntities, totalDroppedItemCount, totalXpOrbs;
        private final List<ChunkStatsEntry> topEntityChunks, topBlockEntityChunks;

        public ServerDiagnostics(int totalItemEntities, int totalDroppedItemCount, int totalXpOrbs,
                                 List<ChunkStatsEntry> topEntityChunks,
                                 List<ChunkStatsEntry> topBlockEntityChunks) {
            this.totalItemEntities     = totalItemEntities;
            this.totalDroppedItemCount = totalDroppedItemCount;
            this.totalXpOrbs           = totalXpOrbs;
            this.topEntityChunks       = topEntityChunks;
            this.topBlockEntityChunks  = topBlockEntityChunks;
        }

        public int totalItemEntities()     { return totalItemEntities; }
        public int totalDroppedItemCount() { return totalDroppedItemCount; }
        public int totalXpOrbs()           { return totalXpOrbs; }
        public List<ChunkStatsEntry> topEntityChunks()     { return topEntityChunks; }
        public List<ChunkStatsEntry> topBlockEntityChunks() { return topBlockEntityChunks; }
    }

    // Main Entry Points

    /**
     * Adds the entity's chunk to the pending set so a later pass checks it.
     * No work done here beyond a set insert.
     */
    public static void onEntityJoinLevel(ServerLevel level, Entity entity) {
        // Both config switches must be on, and exempt entities are dropped before the cheaper
        // category tests run.
        if (!IxnoVoConfig.ENABLE_CHUNK_LIMITER.get()) return;
        if (!IxnoVoConfig.CHECK_ON_ENTITY_JOIN.get()) return;
        if (isExempt(entity)) return;
        // Only entities that enforcement could cull queue a check, so items, orbs and other
        // categories never trigger one.
        if (isMonster(entity) || isFarmAnimal(entity)) {
            // The key is the level's dimension plus the entity's packed chunk key, which is the
            // same value enforcement compares each entity against.
            PENDING_CHUNKS.add(new PendingChunkCheck(
                    level.m_46472_(),
                    entity.m_146902_().m_45588_()
            ));
        }
    }

    /**
     * Processes the pending chunk set every 20 ticks and runs a full active-chunk
     * scan once per configured interval.
     */
    public static void onServerTick(MinecraftServer server) {
        if (!IxnoVoConfig.ENABLE_CHUNK_LIMITER.get()) {
            // Clearing while disabled keeps queued chunks from being processed when the limiter is
            // turned back on. enforceTimer is not reset here.
            PENDING_CHUNKS.clear();
            return;
        }

        enforceTimer++;
        // The interval is floored at 20 ticks; a configured 5 becomes 20. With 100, a full scan
        // runs on every 100th tick, and pending drains run at timer values 20, 40, 60 and 80.
        final int interval = Math.max(20, IxnoVoConfig.CHUNK_CHECK_INTERVAL_TICKS.get());

        if (enforceTimer >= interval) {
            enforceTimer = 0;

            // On the full interval, do a full active-chunk scan instead of pending-only
            PENDING_CHUNKS.clear();
            // Entries queued before this point are dropped, because the full scan covers every
            // chunk near a player or force-loaded. A queued chunk outside that area goes
            // unchecked.
            enforceLimitAllLevels(server);
        } else if (enforceTimer % 20 == 0 && !PENDING_CHUNKS.isEmpty()) {
            // Lightweight mid-interval pass: only process pending chunks
            Set<PendingChunkCheck> batch = new HashSet<>(PENDING_CHUNKS);
            // The batch is a snapshot, so entries added by join events after the copy stay in the
            // set for the next pass. Entries equal to ones in the batch are removed along with it.
            PENDING_CHUNKS.removeAll(batch);
            enforceLimitForPendingChunks(server, batch);
        }
    }

    /**
     * Runs a full simulation-area scan across all loaded levels.
     * Only excess entities beyond the configured cap are culled.
     */
    public static int enforceLimitAllLevels(MinecraftServer server) {
        // All three config values are read once per scan, so every level in this pass uses the
        // same cap and order. The return value is the number of entities actually discarded.
        int totalCulled = 0;
        final int maxPerChunk  = IxnoVoConfig.MAX_ENTITIES_PER_CHUNK.get();
        final boolean separate = IxnoVoConfig.SEPARATE_MONSTER_AND_ANIMAL_LIMITS.get();
        final boolean newest   = IxnoVoConfig.CULL_NEWEST_FIRST.get();

        for (ServerLevel level : server.m_129785_()) {
            // Skip levels with no players or force-loaded chunks (nothing to do)
            if (level.m_6907_().isEmpty() && level.m_8902_().isEmpty()) continue;
            // Levels with neither players nor forced chunks were skipped above because
            // collectActiveChunksAroundPlayers would find nothing in them.
            totalCulled += enforceLimitInLevelFullScan(level, maxPerChunk, separate, newest);
        }
        return totalCulled;
    }

    // Internal Helpers

    /** Targeted enforcement for only a specific set of pending chunks. */
    private static void enforceLimitForPendingChunks(MinecraftServer server,
                                                     Set<PendingChunkCheck> pending) {
        // Group by dimension to minimize level lookups
        Map<ResourceKey<Level>, Set<Long>> byDimension = new HashMap<>();
        // A per-dimension HashSet also removes duplicate chunk keys before any level lookup
        // happens.
        for (PendingChunkCheck check : pending) {
            byDimension.computeIfAbsent(check.dimension(), k -> new HashSet<>())
                    .add(check.chunkPosLong());
        }

        final int maxPerChunk  = IxnoVoConfig.MAX_ENTITIES_PER_CHUNK.get();
        final boolean separate = IxnoVoConfig.SEPARATE_MONSTER_AND_ANIMAL_LIMITS.get();
        final boolean newest   = IxnoVoConfig.CULL_NEWEST_FIRST.get();

        for (Map.Entry<ResourceKey<Level>, Set<Long>> entry : byDimension.entrySet()) {
            // A dimension key that yields no level is skipped, so its queued chunks are silently
            // dropped.
            ServerLevel level = server.m_129880_(entry.getKey());
            if (level == null) continue;
            for (long chunkPos : entry.getValue()) {
                enforceLimitInSingleChunk(level, chunkPos, maxPerChunk, separate, newest);
            }
        }
    }

    /** Full scan of all active chunks in a single level. */
    private static int enforceLimitInLevelFullScan(ServerLevel level, int maxPerChunk,
                                                   boolean separate, boolean newest) {
        // The radius comes from getSimulationDistanceRadius, clamped to 4..16. Chunks shared by
        // nearby players appear only once in the set.
        Set<ChunkPos> targets = collectActiveChunksAroundPlayers(level,
                getSimulationDistanceRadius(level.m_7654_()));
        int total = 0;
        for (ChunkPos chunk : targets) {
            total += enforceLimitInSingleChunk(level, chunk.m_45588_(), maxPerChunk, separate, newest);
        }
        return total;
    }

    /**
     * Core enforcement: scans a single chunk's entities with a tight AABB and culls
     * the excess.
     */
    private static int enforceLimitInSingleChunk(ServerLevel level, long chunkPosLong,
                                                 int maxPerChunk, boolean separate, boolean newest) {
        ChunkPos chunkPos = new ChunkPos(chunkPosLong);
        // Returns 0 without querying when the level's m_7232_ check fails for these chunk
        // coordinates.
        if (!level.m_7232_(chunkPos.f_45578_, chunkPos.f_45579_)) return 0;

        // The box spans the full column height, but box queries can also return entities from
        // neighbouring chunks that overlap its edge. The predicate therefore keeps only entities
        // whose own chunk key matches.
        AABB chunkBox = createChunkBoundingBox(level, chunkPos);
        // Fetch only living, non-exempt entities directly in-level via flat predicate
        List<Entity> chunkEntities = level.m_6249_((Entity) null, chunkBox,
                e -> e.m_146902_().m_45588_() == chunkPosLong && !isExempt(e));

        // The cap is compared against all non-exempt entities, but only monsters and animals can
        // be culled. With cap 10, 8 items and 5 cows make 13, yet the combined list holds only 5
        // cows and nothing is culled.
        if (chunkEntities.size() <= maxPerChunk) return 0;

        List<Entity> monsters = new ArrayList<>();
        List<Entity> animals  = new ArrayList<>();

        // isFarmAnimal already rejects monsters; the else-if keeps each entity in at most one
        // list.
        for (Entity e : chunkEntities) {
            if (isMonster(e))        monsters.add(e);
            else if (isFarmAnimal(e)) animals.add(e);
        }

        List<Entity> toCull = new ArrayList<>();
        Comparator<Entity> order = newest ? NEWEST_FIRST_COMPARATOR : OLDEST_FIRST_COMPARATOR;

        // In separate mode each group gets the full cap. With cap 10, 15 monsters and 12 animals
        // lose 5 and 2; in combined mode the 27 together lose 17, picked purely by the sort order
        // across both groups.
        if (separate) {
            collectExcess(monsters, maxPerChunk, order, toCull);
            collectExcess(animals,  maxPerChunk, order, toCull);
        } else {
            List<Entity> combined = new ArrayList<>(monsters.size() + animals.size());
            combined.addAll(monsters);
            combined.addAll(animals);
            collectExcess(combined, maxPerChunk, order, toCull);
        }

        int culled = 0;
        for (Entity entity : toCull) {
            // The entity is re-checked before discarding, so only entities that still pass the
            // same liveness test are counted in the result.
            if (entity.m_6084_() && !entity.m_213877_()) {
                entity.m_146870_();
                culled++;
            }
        }
        return culled;
    }

    // Chunk Collection

    public static Set<ChunkPos> collectActiveChunksAroundPlayers(ServerLevel level, int radius) {
        // Each player adds a (2r+1)² square of candidate chunks, 289 for r = 8. The set removes
        // the overlap between players.
        Set<ChunkPos> uniqueChunks = new HashSet<>();
        for (ServerPlayer player : level.m_6907_()) {
            ChunkPos playerChunk = player.m_146902_();
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int cx = playerChunk.f_45578_ + dx;
                    int cz = playerChunk.f_45579_ + dz;
                    if (level.m_7232_(cx, cz)) {
                        uniqueChunks.add(new ChunkPos(cx, cz));
                    }
                }
            }
        }
        // Always include force-loaded chunks
        for (long forcedPos : level.m_8902_()) {
            // Unpacks x and z from the long key so the forced chunk goes through the same m_7232_
            // test as player chunks.
            int cx = ChunkPos.m_45592_(forcedPos);
            int cz = ChunkPos.m_45602_(forcedPos);
            if (level.m_7232_(cx, cz)) {
                uniqueChunks.add(new ChunkPos(cx, cz));
            }
        }
        return uniqueChunks;
    }

    public static int getSimulationDistanceRadius(MinecraftServer server) {
        // Falls back to 8 without a server or player list, otherwise clamps to 4..16; 2 becomes 4
        // and 32 becomes 16.
        if (server == null || server.m_6846_() == null) return 8;
        return Math.max(4, Math.min(16, server.m_6846_().m_184213_()));
    }

    private static int getViewDistanceRadius(MinecraftServer server) {
        if (server == null || server.m_6846_() == null) return 8;
        // Same shape as the simulation radius but with a floor of 6; it is used only for
        // diagnostics.
        return Math.max(6, Math.min(16, server.m_6846_().m_11312_()));
    }

    // AABB Helpers

    private static AABB createChunkBoundingBox(ServerLevel level, ChunkPos chunkPos) {
        // The maximum corner is one past the last block column because AABB bounds are continuous.
        // Without the +1 an entity standing in the last column could fall outside the box.
        return new AABB(
                chunkPos.m_45604_(), level.m_141937_(), chunkPos.m_45605_(),
                chunkPos.m_45608_() + 1, level.m_151558_(), chunkPos.m_45609_() + 1
        );
    }

    // Culling Logic

    /**
     * Sorts the list in-place and adds the first excess entries to outToCull.
     */
    private static void collectExcess(List<Entity> entities, int limit,
                                      Comparator<Entity> order, List<Entity> outToCull) {
        // A list at or under the limit adds nothing. Sorting reorders the caller's list in place,
        // which only local lists in this class ever pass.
        int excess = entities.size() - limit;
        if (excess <= 0) return;
        Collections.sort(entities, order);
        for (int i = 0; i < excess; i++) {
            outToCull.add(entities.get(i));
        }
    }

    // Entity Classification

    public static boolean isExempt(Entity entity) {
        // Null, non-living and already-removed entities count as exempt, so the query predicates
        // and the join handler never process them further.
        if (entity == null || !entity.m_6084_() || entity.m_213877_()) return true;
        if (entity instanceof Player) return true;
        if (entity.m_8077_() || entity.m_20147_()) return true;

        Set<String> tags = entity.m_19880_();
        // Either tag string on the entity exempts it.
        if (tags.contains("ixnovo.exempt") || tags.contains("smartchunkjanitor.exempt")) return true;
        // Entities that carry passengers or are riding something are exempt as well.
        if (entity.m_20160_() || entity.m_20159_()) return true;

        if (entity instanceof Mob mob) {
            // A mob is exempt when m_21523_ holds. Persistent mobs are exempt only while
            // PROTECT_PERSISTENT_MOBS is on.
            if (mob.m_21523_()) return true;
            if (IxnoVoConfig.PROTECT_PERSISTENT_MOBS.get() && mob.m_21532_()) return true;
        }

        if (entity instanceof TamableAnimal tamed && tamed.m_21824_()) return true;
        if (entity instanceof AbstractHorse horse && horse.m_30614_()) return true;
        // Tamed animals, tamed horses and anything with an owner are protected.
        if (entity instanceof OwnableEntity owned && owned.m_21805_() != null) return true;

        if (entity instanceof AbstractVillager
                || entity instanceof Npc) return true;

        // Bosses and entities that cannot change dimension are never culled
        if (!entity.m_6072_() || entity instanceof EnderDragon || entity instanceof WitherBoss
                || entity instanceof Warden || entity instanceof ElderGuardian) {
            return true;
        }
        // Types in the forge bosses tag or the mod's exempt tag are skipped even when they are not
        // one of the classes listed above.
        if (entity.m_6095_().m_204039_(FORGE_BOSSES_TAG)) return true;
        if (entity.m_6095_().m_204039_(ModTags.EntityTypes.EXEMPT_ENTITIES)) return true;
        // The config-driven type list is the last check, reached only when nothing above exempted
        // the entity.
        return IxnoVoConfig.isEntityExemptByConfig(entity.m_6095_());
    }

    public static boolean isMonster(Entity entity) {
        // Any one of three tests is enough; the mob category catches monster types that implement
        // neither interface.
        return entity instanceof Enemy
                || entity instanceof Monster
                || entity.m_6095_().m_20674_() == MobCategory.MONSTER;
    }

    public static boolean isFarmAnimal(Entity entity) {
        // Monsters are excluded first, so an entity matching both tests is only ever treated as a
        // monster.
        if (isMonster(entity)) return false;
        MobCategory cat = entity.m_6095_().m_20674_();
        return entity instanceof Animal
                || entity instanceof WaterAnimal
                || entity instanceof AmbientCreature
                || cat == MobCategory.CREATURE
                || cat == MobCategory.WATER_CREATURE
                || cat == MobCategory.WATER_AMBIENT
                || cat == MobCategory.AXOLOTLS;
    }

    // Diagnostics

    public static ServerDiagnostics gatherDiagnostics(MinecraftServer server, int topChunkLimit) {
        int totalItems = 0, totalDroppedItems = 0, totalXP = 0;
        List<ChunkStatsEntry> entityChunks      = new ArrayList<>();
        List<ChunkStatsEntry> blockEntityChunks = new ArrayList<>();
        // Diagnostics use the view radius rather than the simulation radius, so they can cover
        // more chunks than enforcement does.
        int radius = getViewDistanceRadius(server);

        for (ServerLevel level : server.m_129785_()) {
            String dimId = level.m_46472_().m_135782_().toString();
            Set<ChunkPos> chunks = collectActiveChunksAroundPlayers(level, radius);

            // Include loaded chunks around the world spawn
            ChunkPos spawnPos = new ChunkPos(level.m_220360_());
            // Adds a 9x9 square of 81 candidate chunks around the spawn point, kept only where
            // m_7232_ passes.
            for (int dx = -4; dx <= 4; dx++) {
                for (int dz = -4; dz <= 4; dz++) {
                    int cx = spawnPos.f_45578_ + dx, cz = spawnPos.f_45579_ + dz;
                    if (level.m_7232_(cx, cz)) chunks.add(new ChunkPos(cx, cz));
                }
            }

            for (ChunkPos pos : chunks) {
                // Chunks for which the chunk source returns null are skipped, since the
                // block-entity count needs the chunk object.
                LevelChunk chunk = level.m_7726_().m_7131_(pos.f_45578_, pos.f_45579_);
                if (chunk == null) continue;

                long chunkKey = pos.m_45588_();
                AABB chunkBox = createChunkBoundingBox(level, pos);
                // Unlike enforcement there is no exemption filter here, so players, named mobs and
                // every other live entity are counted.
                List<Entity> entities = level.m_6249_((Entity) null, chunkBox,
                        e -> e.m_146902_().m_45588_() == chunkKey && e.m_6084_() && !e.m_213877_());

                int totalEntities = 0, monsters = 0, animals = 0, items = 0;

                for (Entity entity : entities) {
                    // Match on ItemEntity (the entity object), not ItemStack (its contents)
                    if (entity instanceof ItemEntity itemEntity) {
                        totalItems++;
                        // One entity holding a stack of 64 adds 1 to totalItems and 64 to
                        // totalDroppedItems.
                        totalDroppedItems += itemEntity.m_32055_().m_41613_();
                        items++;
                    } else if (entity instanceof ExperienceOrb) {
                        totalXP++;
                    } else if (isMonster(entity)) {
                        monsters++;
                    } else if (isFarmAnimal(entity)) {
                        animals++;
                    }
                    // Always count for the entity chunk threshold
                    totalEntities++;
                }

                int blockEntities = chunk.m_62954_().size();
                // Chunks with neither entities nor block entities are left out of both rankings.
                if (totalEntities == 0 && blockEntities == 0) continue;

                ChunkStatsEntry stats = new ChunkStatsEntry(dimId, pos.f_45578_, pos.f_45579_,
                        totalEntities, monsters, animals, items, blockEntities);
                // The same stats object can appear in both lists.
                if (totalEntities > 0) entityChunks.add(stats);
                if (blockEntities > 0) blockEntityChunks.add(stats);
            }
        }

        // Both sorts are descending. Collections.sort is stable, so ties keep the set's iteration
        // order, which a HashSet does not define.
        Collections.sort(entityChunks,      Comparator.comparingInt(ChunkStatsEntry::totalEntities).reversed());
        Collections.sort(blockEntityChunks, Comparator.comparingInt(ChunkStatsEntry::blockEntityCount).reversed());

        // A list longer than the limit is cut to a new copy of its head; otherwise the full list
        // is returned as is. topChunkLimit must be non-negative, because subList rejects a
        // negative end.
        List<ChunkStatsEntry> topEntities = entityChunks.size() > topChunkLimit
                ? new ArrayList<>(entityChunks.subList(0, topChunkLimit)) : entityChunks;
        List<ChunkStatsEntry> topBlocks = blockEntityChunks.size() > topChunkLimit
                ? new ArrayList<>(blockEntityChunks.subList(0, topChunkLimit)) : blockEntityChunks;

        return new ServerDiagnostics(totalItems, totalDroppedItems, totalXP, topEntities, topBlocks);
    }
}
