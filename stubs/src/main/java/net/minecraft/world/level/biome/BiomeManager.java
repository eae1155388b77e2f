// Stand-in for Minecraft (the game, not available here): a level's biome lookup.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class BiomeManager {
    private static final List<Holder<Biome>> BIOMES = List.of(new Holder.Direct<>(new Biome("minecraft:plains")),
            new Holder.Direct<>(new Biome("minecraft:forest")), new Holder.Direct<>(new Biome("minecraft:desert")));

    private int lookups;

    /** The biome at the position: regions of 64 by 64 blocks take turns. Counts each lookup. */
    public Holder<Biome> getBiome(BlockPos pos) {
        lookups++;
        return BIOMES.get(Math.floorMod((pos.getX() >> 6) + (pos.getZ() >> 6), BIOMES.size()));
    }

    /** How many lookups this manager has run. */
    public int getLookups() {
        return lookups;
    }
}
