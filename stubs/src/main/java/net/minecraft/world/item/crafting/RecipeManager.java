// Stand-in for Minecraft (the game, not available here): the server's recipes, loaded from recipe JSON on each reload.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class RecipeManager {
    private List<Recipe<?>> recipes = new ArrayList<>();
    private int lookups;

    /** The first recipe of the type that matches the container. Counts each lookup. */
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> getRecipeFor(RecipeType<T> type, C container, Level level) {
        lookups++;
        for (Recipe<?> recipe : recipes) {
            if (recipe.getType() == type && ((T) recipe).m_5818_(container, level)) {
                return Optional.of((T) recipe);
            }
        }
        return Optional.empty();
    }

    /** Reload: the recipes become those of the JSON objects {"type", "ingredient", "result"} (item ids). */
    public void apply(Map<ResourceLocation, JsonElement> json, ResourceManager resources, ProfilerFiller profiler) {
        List<Recipe<?>> loaded = new ArrayList<>();
        for (JsonElement element : json.values()) {
            JsonObject o = element.getAsJsonObject();
            RecipeType<?> type = RecipeType.byName(o.get("type").getAsString());
            loaded.add(new CookingRecipe(type, ForgeRegistries.ITEMS.getValue(new ResourceLocation(o.get("ingredient").getAsString())),
                    new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(o.get("result").getAsString())), 1)));
        }
        recipes = loaded;
    }

    /** The recipes become the given ones (as a client gets them from its server). */
    public void replaceRecipes(Iterable<Recipe<?>> replacement) {
        List<Recipe<?>> list = new ArrayList<>();
        replacement.forEach(list::add);
        recipes = list;
    }

    /** How many lookups this manager has run. */
    public int getLookups() {
        return lookups;
    }
}
