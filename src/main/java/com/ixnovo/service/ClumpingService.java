/*
 * Periodically merges nearby dropped item stacks and experience orbs in chunks around players,
 * keeping a shared static tick counter between runs. onServerTick checks the configuration and the
 * counter, then clumpInLevel gathers candidates per active chunk and passes them to
 * mergeNearbyItems and mergeNearbyExperienceOrbs, both of which may call
 * hasUnobstructedLineOfSight. Items merge by moving count into one stack and discarding emptied
 * ones, while orbs merge by discarding the others and writing the summed value into the survivor's
 * saved data. resetState sets the counter back so the next pass waits a full interval.
 */
package com.ixnovo.service;

import com.ixnovo.compat.CompatibilityManager;
import com.ixnovo.config.IxnoVoConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ClumpingService {

    /**
     * Ticks since the last clumping pass. It only advances while at least one kind of clumping is
     * enabled, and it returns to 0 each time a pass runs.
     */
    private static int tickCounter = 0;

    private ClumpingService() {
    }

    public static void resetState() {
        tickCounter = 0;
    }

    public static void onServerTick(MinecraftServer server) {
        boolean clumpItems = IxnoVoConfig.ENABLE_ITEM_CLUMPING.get();
        boolean clumpXp = IxnoVoConfig.ENABLE_XP_CLUMPING.get()
                && !CompatibilityManager.isYielded("xp_clumping");
        if (!clumpItems && !clumpXp) {
            return;
        }

        tickCounter++;
        // The interval never drops below 5 ticks: a configured 2 still waits 5 ticks, while a
        // configured 40 waits 40.
        int configuredInterval = Math.max(5, IxnoVoConfig.CLUMP_INTERVAL_TICKS.get());
        if (tickCounter < configuredInterval) {
            return;
        }
        tickCounter = 0;

        // A radius below 0.5 is raised to 0.5, so the search box around each entity is never
        // degenerate.
        double radius = Math.max(0.5D, IxnoVoConfig.CLUMP_RADIUS.get());
        boolean requireLineOfSight = IxnoVoConfig.REQUIRE_LINE_OF_SIGHT.get();

        for (ServerLevel level : server.m_129785_()) {
            // Levels where both m_6907_() and m_8902_() are empty are skipped without any entity
            // queries.
            if (level.m_6907_().isEmpty() && level.m_8902_().isEmpty()) {
                continue;
            }
            clumpInLevel(level, radius, clumpItems, clumpXp, requireLineOfSight);
        }
    }

    public static void clumpInLevel(
            ServerLevel level,
            double radius,
            boolean clumpItems,
            boolean clumpXp,
            boolean requireLineOfSight
    ) {
        // Only chunks from this set are scanned; an empty set ends the pass for this level.
        Set<ChunkPos> activeChunks = ChunkLimiterService.collectActiveChunksAroundPlayers(
                level,
                ChunkLimiterService.getSimulationDistanceRadius(level.m_7654_())
        );
        if (activeChunks.isEmpty()) {
            return;
        }

        List<ItemEntity> itemEntities = new ArrayList<>();
        List<ExperienceOrb> xpOrbs = new ArrayList<>();

        for (ChunkPos chunkPos : activeChunks) {
            long chunkKey = chunkPos.m_45588_();
            // The box spans the chunk's full column from m_141937_() to m_151558_(), with +1 on
            // the upper x and z so the last block row is included.
            AABB chunkBox = new AABB(
                    chunkPos.m_45604_(),
                    level.m_141937_(),
                    chunkPos.m_45605_(),
                    chunkPos.m_45608_() + 1,
                    level.m_151558_(),
                    chunkPos.m_45609_() + 1
            );

            // The chunk-key check in the predicate keeps an entity whose box pokes into a
            // neighbouring active chunk from being collected twice, since each entity matches only
            // its own chunk's key.
            List<Entity> entitiesInChunk = level.m_6249_(
                    (Entity) null,
                    chunkBox,
                    candidate -> candidate.m_146902_().m_45588_() == chunkKey && candidate.m_6084_() && !candidate.m_213877_()
            );

            for (Entity entity : entitiesInChunk) {
                if (clumpItems && entity instanceof ItemEntity itemEntity) {
                    // Items whose m_32059_() equals Short.MIN_VALUE and empty stacks are not
                    // collected. The continue keeps an item entity from falling through to the orb
                    // check.
                    if (itemEntity.m_32059_() != Short.MIN_VALUE && !itemEntity.m_32055_().m_41619_()) {
                        itemEntities.add(itemEntity);
                    }
                    continue;
                }

                if (clumpXp && entity instanceof ExperienceOrb orb) {
                    xpOrbs.add(orb);
                }
            }
        }

        // Merging needs at least two candidates of a kind; a single one has nothing to pair with.
        if (clumpItems && itemEntities.size() > 1) {
            mergeNearbyItems(level, itemEntities, radius, requireLineOfSight);
        }

        if (clumpXp && xpOrbs.size() > 1) {
            mergeNearbyExperienceOrbs(level, xpOrbs, radius, requireLineOfSight);
        }
    }

    private static void mergeNearbyItems(
            ServerLevel level,
            List<ItemEntity> candidates,
            double radius,
            boolean requireLineOfSight
    ) {
        // Each candidate in turn acts as the receiving stack; candidates that fail the
        // m_6084_()/m_213877_() check or are already at m_41741_() are skipped.
        for (ItemEntity primary : candidates) {
            if (!primary.m_6084_() || primary.m_213877_()) {
                continue;
            }

            ItemStack primaryStack = primary.m_32055_();
            if (primaryStack.m_41619_() || primaryStack.m_41613_() >= primaryStack.m_41741_()) {
                continue;
            }

            AABB searchBox = primary.m_20191_().m_82400_(radius);
            // The nearby query goes to the level directly, so a secondary can be any matching item
            // entity inside the expanded box, even one not in candidates.
            List<ItemEntity> nearby = level.m_6443_(
                    ItemEntity.class,
                    searchBox,
                    other -> other != primary
                            && other.m_6084_()
                            && !other.m_213877_()
                            && other.m_32059_() != Short.MIN_VALUE
            );
            if (nearby.isEmpty()) {
                continue;
            }

            for (ItemEntity secondary : nearby) {
                // Re-read on every pass because the previous iteration may have set a larger stack
                // on primary through m_32045_; once it is full the loop stops.
                primaryStack = primary.m_32055_();
                if (primaryStack.m_41619_() || primaryStack.m_41613_() >= primaryStack.m_41741_()) {
                    break;
                }

                ItemStack secondaryStack = secondary.m_32055_();
                // Owners are compared with Objects.equals, so two items with a null m_19749_()
                // count as matching; the stack check, and when enabled the sight check, must also
                // pass.
                if (secondaryStack.m_41619_()
                        || !Objects.equals(primary.m_19749_(), secondary.m_19749_())
                        || !ItemStack.m_150942_(primaryStack, secondaryStack)
                        || (requireLineOfSight && !hasUnobstructedLineOfSight(level, primary, secondary))) {
                    continue;
                }

                // With m_41741_() of 64, a primary of 40 and a secondary of 30 give space 24 and
                // move 24, leaving 6 in the secondary.
                int availableSpace = primaryStack.m_41741_() - primaryStack.m_41613_();
                int transferCount = Math.min(availableSpace, secondaryStack.m_41613_());
                if (transferCount <= 0) {
                    continue;
                }

                ItemStack updatedPrimary = primaryStack.m_255036_(primaryStack.m_41613_() + transferCount);
                primary.m_32045_(updatedPrimary);

                // The merged stack keeps the longer remaining life. With both lifespans 6000,
                // primary m_32059_() 1000 and secondary 200, remaining times are 5000 and 5800, so
                // primary.lifespan becomes max(6000, 1000 + 5800) = 6800. Negative m_32059_()
                // values count as 0.
                int primaryRemainingTicks = primary.lifespan - Math.max(0, primary.m_32059_());
                int secondaryRemainingTicks = secondary.lifespan - Math.max(0, secondary.m_32059_());
                int desiredRemainingTicks = Math.max(primaryRemainingTicks, secondaryRemainingTicks);
                primary.lifespan = Math.max(primary.lifespan, Math.max(0, primary.m_32059_()) + desiredRemainingTicks);

                int remainingSecondary = secondaryStack.m_41613_() - transferCount;
                // A fully drained secondary gets the empty stack before being discarded; a partial
                // one keeps the leftover count and stays in the world.
                if (remainingSecondary <= 0) {
                    secondary.m_32045_(ItemStack.f_41583_);
                    secondary.m_146870_();
                } else {
                    secondary.m_32045_(secondaryStack.m_255036_(remainingSecondary));
                }
            }
        }
    }

    private static void mergeNearbyExperienceOrbs(
            ServerLevel level,
            List<ExperienceOrb> candidates,
            double radius,
            boolean requireLineOfSight
    ) {
        // Unlike items, orbs have no fullness check; the primary absorbs every eligible nearby orb
        // until the value cap is reached.
        for (ExperienceOrb primary : candidates) {
            if (!primary.m_6084_() || primary.m_213877_()) {
                continue;
            }

            AABB searchBox = primary.m_20191_().m_82400_(radius);
            List<ExperienceOrb> nearby = level.m_6443_(
                    ExperienceOrb.class,
                    searchBox,
                    other -> other != primary && other.m_6084_() && !other.m_213877_()
            );
            if (nearby.isEmpty()) {
                continue;
            }

            // Count and Age are read from the orb's saved data; a missing or zero Count is treated
            // as 1 and a missing Age as 0.
            CompoundTag primaryTag = new CompoundTag();
            primary.m_7380_(primaryTag);
            int primaryCount = Math.max(1, primaryTag.m_128451_("Count"));
            int minOrbAge = primaryTag.m_128441_("Age") ? primaryTag.m_128448_("Age") : 0;
            // Long arithmetic keeps value times count from overflowing; a primary with value 10
            // and Count 3 starts at 30.
            long totalXp = (long) Math.max(1, primary.m_20801_()) * primaryCount;

            boolean mergedAny = false;
            for (ExperienceOrb secondary : nearby) {
                if (!secondary.m_6084_() || secondary.m_213877_()) {
                    continue;
                }
                if (requireLineOfSight && !hasUnobstructedLineOfSight(level, primary, secondary)) {
                    continue;
                }

                CompoundTag secondaryTag = new CompoundTag();
                secondary.m_7380_(secondaryTag);
                int secondaryCount = Math.max(1, secondaryTag.m_128451_("Count"));

                long secondaryXp = (long) Math.max(1, secondary.m_20801_()) * secondaryCount;
                // An orb that would push the total past the cap is skipped rather than partly
                // merged: at 24000, an orb worth 1000 is passed over, yet a later one worth 500
                // still merges.
                if (totalXp + secondaryXp > MAX_SAFE_ORB_VALUE) {
                    continue;
                }
                if (secondaryTag.m_128441_("Age")) {
                    minOrbAge = Math.min(minOrbAge, secondaryTag.m_128448_("Age"));
                }

                totalXp += secondaryXp;
                secondary.m_146870_();
                mergedAny = true;
            }

            // Nothing is written back unless at least one orb was absorbed, so unmerged orbs keep
            // their saved data.
            if (!mergedAny) {
                continue;
            }

            // The merged orb keeps the youngest Age of the orbs merged and carries the whole total
            // in Value with Count 1.
            primaryTag.m_128376_("Age", (short) Math.max(0, minOrbAge));
            primaryTag.m_128376_("Value", (short) totalXp);
            primaryTag.m_128405_("Count", 1);
            primary.m_7378_(primaryTag);
        }
    }

    /**
     * Casts a block-collider ray between the two entities' box points, ignoring fluids, and counts
     * the pair as visible only when it hits nothing.
     */
    private static boolean hasUnobstructedLineOfSight(ServerLevel level, Entity first, Entity second) {
        Vec3 start = first.m_20191_().m_82399_();
        Vec3 end = second.m_20191_().m_82399_();

        // When m_82557_ between the two points is below 0.0625, no ray is cast and the pair is
        // treated as visible.
        if (start.m_82557_(end) < 0.0625D) {
            return true;
        }

        HitResult result = level.m_45547_(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                first
        ));
        return result.m_6662_() == HitResult.Type.MISS;
    }

    // Merged value is written back as a short, so it stays below Short.MAX_VALUE.
    private static final int MAX_SAFE_ORB_VALUE = 24_770;
}
