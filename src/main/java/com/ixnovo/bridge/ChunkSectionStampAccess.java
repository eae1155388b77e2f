package com.ixnovo.bridge;

/**
 * Mixin bridge internal.
 * LevelChunkSection 注入实现这个接口，暴露修改计数。
 */
public interface ChunkSectionStampAccess {
    /**
     * The ixnovo$ prefix keeps this from clashing with other methods on the section.
     */
    int ixnovo$getMutationStamp();
}
