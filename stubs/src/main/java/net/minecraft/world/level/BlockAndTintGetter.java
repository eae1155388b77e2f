// Stand-in for Minecraft (the game, not available here): blocks to read together with the light on them.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    /** The light of the kind at the position, 0 to 15. */
    int m_45517_(LightLayer layer, BlockPos pos);
}
