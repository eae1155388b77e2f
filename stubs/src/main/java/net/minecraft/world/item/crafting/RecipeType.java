// Stand-in for Minecraft (the game, not available here): a kind of recipe; the four cooking ones the mod names.
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;

public final class RecipeType<T extends Recipe<?>> {
    /** Smelting (furnace). */
    public static final RecipeType<Recipe<Container>> f_44108_ = new RecipeType<>("smelting");
    /** Blasting (blast furnace). */
    public static final RecipeType<Recipe<Container>> f_44109_ = new RecipeType<>("blasting");
    /** Smoking (smoker). */
    public static final RecipeType<Recipe<Container>> f_44110_ = new RecipeType<>("smoking");
    /** Campfire cooking. */
    public static final RecipeType<Recipe<Container>> f_44111_ = new RecipeType<>("campfire_cooking");

    private final String name;

    private RecipeType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
