// Stand-in for Minecraft (the game, not available here): a level's loaded chunks.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.world.level.ChunkPos;

public class ChunkSource {
    private final Map<Long, LevelChunk> chunks;

    /** A view of the level's loaded chunks, keyed by packed chunk position. */
    public ChunkSource(Map<Long, LevelChunk> chunks) {
        this.chunks = chunks;
    }

    /** The loaded chunk at (x, z), null if it is not loaded. */
    public LevelChunk m_7131_(int x, int z) {
        return chunks.get(new ChunkPos(x, z).m_45588_());
    }
}
