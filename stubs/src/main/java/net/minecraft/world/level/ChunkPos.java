// Stand-in for Minecraft (the game, not available here): the position of a 16x16 column of blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    /** From the packed form of {@link #m_45588_()}. */
    public ChunkPos(long packed) {
        this(m_45592_(packed), m_45602_(packed));
    }

    /** The chunk holding the block. */
    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** x in the low 32 bits, z in the high 32. */
    public long m_45588_() {
        return (f_45578_ & 0xFFFFFFFFL) | ((f_45579_ & 0xFFFFFFFFL) << 32);
    }

    /** The x of a packed position. */
    public static int m_45592_(long packed) {
        return (int) packed;
    }

    /** The z of a packed position. */
    public static int m_45602_(long packed) {
        return (int) (packed >>> 32);
    }

    /** The lowest block x in the chunk. */
    public int m_45604_() {
        return f_45578_ << 4;
    }

    /** The lowest block z in the chunk. */
    public int m_45605_() {
        return f_45579_ << 4;
    }

    /** The highest block x in the chunk. */
    public int m_45608_() {
        return (f_45578_ << 4) + 15;
    }

    /** The highest block z in the chunk. */
    public int m_45609_() {
        return (f_45579_ << 4) + 15;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(m_45588_());
    }

    @Override
    public String toString() {
        return "[" + f_45578_ + ", " + f_45579_ + "]";
    }
}
