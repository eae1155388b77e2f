// Stand-in for Minecraft (the game, not available here): a dimension on the server, with its players and forced chunks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Set<Long> forcedChunks = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minBuildHeight, int maxBuildHeight) {
        super(dimension, false, minBuildHeight, maxBuildHeight);
        this.server = server;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    /** One tick of every entity in the level; the biome where each stands is looked up (weather depends on it). */
    public void tick() {
        for (Entity e : m_8583_()) {
            if (!e.m_213877_()) {
                getBiomeManager().getBiome(new BlockPos((int) Math.floor(e.getX()), (int) Math.floor(e.getY()), (int) Math.floor(e.getZ())));
                e.tick();
            }
        }
    }

    /** The players in this level. */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : m_8583_()) {
            if (e instanceof ServerPlayer p) {
                players.add(p);
            }
        }
        return players;
    }

    /** The packed positions of the force-loaded chunks. */
    public Set<Long> m_8902_() {
        return Collections.unmodifiableSet(forcedChunks);
    }

    /** Force-loads (loading it) or releases the chunk at (x, z). */
    public void setChunkForced(int x, int z, boolean forced) {
        long packed = new ChunkPos(x, z).m_45588_();
        if (forced) {
            getChunk(x, z);
            forcedChunks.add(packed);
        } else {
            forcedChunks.remove(packed);
        }
    }
}
