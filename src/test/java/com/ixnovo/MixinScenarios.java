package com.ixnovo;

import com.ixnovo.config.IxnoVoConfig;
import com.ixnovo.event.ServerEventHandler;
import com.ixnovo.service.BiomeFastCache;
import com.ixnovo.service.RecipeFastCacheService;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLLoader;

import standin.mixin.MixinLoader;

/**
 * Game scenes run inside the Mixin class loader, so the mod's mixins are woven into the game
 * classes they use; {@link #load} starts them from a test.
 */
public final class MixinScenarios {
    private static MinecraftServer server;
    private static ServerLevel level;

    /** The scenarios' class as the Mixin service loads it, after the loader's launch facts are set. */
    static Class<?> load(Dist dist, String mcVersion, Map<String, String> mods) throws Exception {
        FMLLoader.setup("forge", dist, mcVersion, mods);
        List<URL> classPath = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classPath.add(new File(entry).toURI().toURL());
        }
        ClassLoader game = MixinLoader.create(classPath.toArray(new URL[0]), List.of("ixnovo.mixins.json"), dist == Dist.CLIENT);
        Class<?> scenarios = Class.forName(MixinScenarios.class.getName(), true, game);
        scenarios.getMethod("start").invoke(null);
        return scenarios;
    }

    /** Loads the config and subscribes the server handler, as the mod does under Forge. */
    public static void start() throws Exception {
        new ModConfig(ModConfig.Type.COMMON, IxnoVoConfig.SPEC, "ixnovo", "ixnovo-common.toml")
                .load(Files.createTempDirectory("ixnovo-config"));
        MinecraftForge.EVENT_BUS.register(ServerEventHandler.class);
        server = new MinecraftServer(true);
        level = server.m_129880_(Level.OVERWORLD);
    }

    /** Three lookups at one position: {the game's own lookups, the cache's hits}. */
    public static long[] biomeLookups() {
        BiomeManager biomes = level.getBiomeManager();
        for (int i = 0; i < 3; i++) {
            biomes.getBiome(new BlockPos(100, 64, 100));
        }
        return new long[]{biomes.getLookups(), BiomeFastCache.getTotalHits()};
    }

    /** As {@link #biomeLookups} with enableBiomeFastCache switched off. */
    public static long[] biomeLookupsWithTheCacheOff() {
        IxnoVoConfig.ENABLE_BIOME_FAST_CACHE.set(false);
        return biomeLookups();
    }

    private static Container holding(Item item) {
        return new Container() {
            @Override
            public int m_6643_() {
                return 1;
            }

            @Override
            public ItemStack m_8020_(int slot) {
                return new ItemStack(item, 1);
            }
        };
    }

    /**
     * Looks up smelting for raw iron twice, then after a replace and after a reload, then a
     * diamond (no recipe) twice: the game's own lookups after each step, then the result.
     */
    public static List<Object> recipeLookups() {
        RecipeManager recipes = server.getRecipeManager();
        List<Object> seen = new ArrayList<>();
        Optional<Recipe<Container>> first = recipes.getRecipeFor(RecipeType.f_44108_, holding(Items.RAW_IRON), level);
        Optional<Recipe<Container>> second = recipes.getRecipeFor(RecipeType.f_44108_, holding(Items.RAW_IRON), level);
        seen.add(recipes.getLookups());
        seen.add(first.get() == second.get() && second.get().getResult().m_41720_() == Items.IRON_INGOT);
        recipes.replaceRecipes(List.of(first.get()));
        recipes.getRecipeFor(RecipeType.f_44108_, holding(Items.RAW_IRON), level);
        seen.add(recipes.getLookups());
        recipes.apply(Map.of(), null, null);
        seen.add(recipes.getRecipeFor(RecipeType.f_44108_, holding(Items.RAW_IRON), level).isPresent());
        seen.add(recipes.getLookups());
        recipes.getRecipeFor(RecipeType.f_44108_, holding(Items.DIAMOND), level);
        recipes.getRecipeFor(RecipeType.f_44108_, holding(Items.DIAMOND), level);
        seen.add(recipes.getLookups());
        seen.add(RecipeFastCacheService.getTotalHits());
        return seen;
    }

    private static Mob zombie(double x, double z) {
        Mob mob = EntityType.ZOMBIE.create(level);
        mob.setPos(x, 64, z);
        mob.setOnGround(true);
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * Twelve zombies in one spot, two in another, one near a player and one far from every
     * player, after 100 ticks: {pushes of one of the crowd, of one of the pair, goal selections of
     * the near one, of the far one, ticks the far one ran}.
     */
    public static int[] crowdAndDistance() {
        ServerPlayer player = new ServerPlayer(level, "Alex", 0);
        player.setPos(0, 64, 0);
        level.addFreshEntity(player);
        Mob crowd = zombie(10, 10);
        for (int i = 0; i < 11; i++) {
            zombie(10, 10);
        }
        Mob pair = zombie(-10, -10);
        zombie(-10, -10);
        Mob near = zombie(5, 0);
        Mob far = zombie(200, 0);
        for (int i = 0; i < 100; i++) {
            server.tickServer();
        }
        return new int[]{crowd.getPushes(), pair.getPushes(), near.goalSelector.getSelections(),
            far.goalSelector.getSelections(), far.goalSelector.getRuns()};
    }
}
