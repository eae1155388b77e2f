// Stand-in for Minecraft (the game, not available here): a kind of recipe; the four cooking ones the mod names, and crafting.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.Container;

public final class RecipeType<T extends Recipe<?>> {
    /** Crafting (crafting table). */
    public static final RecipeType<Recipe<Container>> f_44107_ = new RecipeType<>("crafting");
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

    /** The type named e.g. "minecraft:smelting" or "smelting". */
    public static RecipeType<?> byName(String id) {
        for (RecipeType<?> type : List.of(f_44108_, f_44109_, f_44110_, f_44111_)) {
            if (id.equals(type.name) || id.equals("minecraft:" + type.name)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown recipe type " + id);
    }

    @Override
    public String toString() {
        return name;
    }
}
