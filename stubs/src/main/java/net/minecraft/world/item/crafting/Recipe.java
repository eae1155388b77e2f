// Stand-in for Minecraft (the game, not available here): a recipe over a container's items.
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container> {
    /** Whether the container's items match this recipe. */
    boolean m_5818_(C container, Level level);

    RecipeType<?> getType();

    ItemStack getResult();
}
