// Stand-in for Minecraft (the game, not available here): a furnace-like recipe turning the item in slot 0 into a result.
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record CookingRecipe(RecipeType<?> getType, Item ingredient, ItemStack getResult) implements Recipe<Container> {
    @Override
    public boolean m_5818_(Container container, Level level) {
        return container.m_6643_() > 0 && container.m_8020_(0).m_41720_() == ingredient;
    }
}
