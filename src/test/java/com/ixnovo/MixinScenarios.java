package com.ixnovo;

import com.ixnovo.client.ClientHyperFpsHandler;
import com.ixnovo.client.HypernovaRenderCuller;
import com.ixnovo.client.VoxelBitGridScanner;
import com.ixnovo.config.IxnoVoConfig;
import com.ixnovo.event.ServerEventHandler;
import com.ixnovo.service.BiomeFastCache;
import com.ixnovo.nativecore.NativeFastBridge;
import com.ixnovo.service.RecipeFastCacheService;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.player.LocalPlayer;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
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
        return holding(item, 1, 0);
    }

    /** A container of {@code slots} slots, all empty but {@code slot}, which holds one item. */
    private static Container holding(Item item, int slots, int slot) {
        return new Container() {
            @Override
            public int m_6643_() {
                return slots;
            }

            @Override
            public ItemStack m_8020_(int i) {
                return i == slot ? new ItemStack(item, 1) : ItemStack.f_41583_;
            }
        };
    }

    /**
     * Looks up smelting for raw iron twice, then after a replace and after a reload, then a
     * diamond (no recipe) twice: the game's own lookups after each step, then the result; last,
     * the lookups after crafting on twelve slots that hold an item in slot 10 alone.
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
        recipes.getRecipeFor(RecipeType.f_44107_, holding(Items.RAW_IRON, 12, 10), level);
        seen.add(recipes.getLookups());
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

    private static Minecraft mc;
    private static ClientLevel clientLevel;
    private static LocalPlayer player;

    /** A client as the launcher makes one (without a window): the client suite started on this thread, the player at 0.5 64 0.5 looking along +z. */
    public static void startClient() throws Exception {
        mc = new Minecraft(Files.createTempDirectory("ixnovo-client"), null);
        ClientHyperFpsHandler.init();
        clientLevel = new ClientLevel(Level.OVERWORLD, -64, 320);
        player = new LocalPlayer(clientLevel);
        player.moveTo(0.5, 64, 0.5, 0f, 0f);
        clientLevel.addFreshEntity(player);
        mc.setLevel(clientLevel);
        mc.f_91074_ = player;
        mc.setCameraEntity(player);
        clientTick();
    }

    /** A client tick, then the start of a frame (which takes the frame's camera snapshot). */
    private static void clientTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        mc.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 1f));
    }

    private static int quadsDrawn() {
        Camera camera = mc.getGameRenderer().getMainCamera();
        camera.setup(player, 1f);
        VertexConsumer buffer = new VertexConsumer();
        mc.f_91061_.render(camera, 1f, buffer);
        return buffer.quads().size();
    }

    /**
     * Particles 10 and 60 blocks ahead are spawned, then one 30 blocks ahead: {particles held, quads
     * drawn, quads drawn once the player stepped 10 blocks back}.
     */
    public static int[] particles() {
        mc.f_91061_.add(new SingleQuadParticle(clientLevel, 0.5, 65, 10.5));
        mc.f_91061_.add(new SingleQuadParticle(clientLevel, 0.5, 65, 60.5));
        mc.f_91061_.add(new SingleQuadParticle(clientLevel, 0.5, 65, 30.5));
        int held = mc.f_91061_.count();
        int near = quadsDrawn();
        player.moveTo(0.5, 64, -9.5, 0f, 0f);
        clientTick();
        int back = quadsDrawn();
        player.moveTo(0.5, 64, 0.5, 0f, 0f);
        clientTick();
        return new int[]{held, near, back};
    }

    /**
     * A stone wall 3 blocks high across x -2..2 at z 10, a box at z 20 behind it and one at x 20
     * beside it: {the box behind the wall occluded, the box beside it occluded, a voxel of the
     * wall in the grid, the same after the player moved 300 blocks away}.
     */
    public static boolean[] voxelGrid() {
        for (int x = -2; x <= 2; x++) {
            for (int y = 63; y <= 66; y++) {
                clientLevel.setBlock(new BlockPos(x, y, 10), Blocks.STONE.defaultBlockState());
            }
        }
        VoxelBitGridScanner.reset();
        VoxelBitGridScanner.updateIfNeeded(clientLevel, player, ClientHyperFpsHandler.getClientTickCounter());
        double eye = player.m_20299_(1f).f_82480_;
        boolean behind = NativeFastBridge.checkAabbOccluded(1L, 0L, 8L, 0.5, eye, 0.5, 0, 64, 20, 1, 65, 21, 0) == 1;
        boolean beside = NativeFastBridge.checkAabbOccluded(2L, 0L, 8L, 0.5, eye, 0.5, 20, 64, 0, 21, 65, 1, 0) == 1;
        boolean wall = NativeFastBridge.isWorldVoxelOpaque(0, 64, 10);
        player.moveTo(300.5, 64, 0.5, 0f, 0f);
        VoxelBitGridScanner.updateIfNeeded(clientLevel, player, ClientHyperFpsHandler.getClientTickCounter());
        boolean wallAfterMove = NativeFastBridge.isWorldVoxelOpaque(0, 64, 10);
        for (int x = -2; x <= 2; x++) {
            for (int y = 63; y <= 66; y++) {
                clientLevel.setBlock(new BlockPos(x, y, 10), Blocks.AIR.defaultBlockState());
            }
        }
        player.moveTo(0.5, 64, 0.5, 0f, 0f);
        VoxelBitGridScanner.reset();
        clientTick();
        return new boolean[]{behind, beside, wall, wallAfterMove};
    }

    private static Mob zombieAt(double x, double z) {
        Mob mob = EntityType.ZOMBIE.create(clientLevel);
        mob.moveTo(x, 64, z, 0f, 0f);
        clientLevel.addFreshEntity(mob);
        return mob;
    }

    private static net.minecraft.world.level.block.entity.BlockEntity chestAt(int z) {
        BlockPos pos = new BlockPos(0, 64, z);
        clientLevel.setBlock(pos, Blocks.CHEST.defaultBlockState());
        return clientLevel.getChunk(0, z >> 4).m_62954_().get(pos);
    }

    /**
     * The culler's calls that no mixin makes, each on both sides of its threshold: pairs of
     * {answer below the threshold, answer beyond it}.
     */
    public static List<Object> cullerCalls() {
        clientTick();
        List<Object> seen = new ArrayList<>();

        var near = chestAt(12);
        var far = chestAt(60);
        seen.add(HypernovaRenderCuller.shouldSkipBlockEntity(near, mc.m_167982_().getRenderer(near)));
        seen.add(HypernovaRenderCuller.shouldSkipBlockEntity(far, mc.m_167982_().getRenderer(far)));

        var leaves = Blocks.OAK_LEAVES.defaultBlockState();
        seen.add(HypernovaRenderCuller.shouldCullLeafFace(leaves, Blocks.STONE.defaultBlockState(), net.minecraft.core.Direction.NORTH));
        seen.add(HypernovaRenderCuller.shouldCullLeafFace(leaves, leaves, net.minecraft.core.Direction.NORTH));

        var layer = net.minecraft.world.level.block.SnowLayerBlock.f_56581_;
        BlockPos snowPos = new BlockPos(5, 64, 5);
        BlockPos besidePos = new BlockPos(6, 64, 5);
        var three = Blocks.SNOW.defaultBlockState().setValue(layer, 3);
        clientLevel.setBlock(besidePos, Blocks.SNOW.defaultBlockState().setValue(layer, 2));
        seen.add(HypernovaRenderCuller.shouldCullHiddenLayerFace(three, clientLevel, snowPos, net.minecraft.core.Direction.EAST, besidePos));
        clientLevel.setBlock(besidePos, Blocks.SNOW.defaultBlockState().setValue(layer, 5));
        seen.add(HypernovaRenderCuller.shouldCullHiddenLayerFace(three, clientLevel, snowPos, net.minecraft.core.Direction.EAST, besidePos));

        seen.add(HypernovaRenderCuller.shouldSkipClouds(0.5, 40, 200.5));
        for (int bx = -1; bx <= 1; bx++) {
            for (int bz = 199; bz <= 201; bz++) {
                clientLevel.setBlock(new BlockPos(bx, 42, bz), Blocks.STONE.defaultBlockState());
            }
        }
        player.moveTo(0.5, 40, 200.5, 0f, 0f);
        VoxelBitGridScanner.reset();
        VoxelBitGridScanner.updateIfNeeded(clientLevel, player, ClientHyperFpsHandler.getClientTickCounter());
        seen.add(HypernovaRenderCuller.shouldSkipClouds(0.5, 40, 200.5));
        player.moveTo(0.5, 64, 0.5, 0f, 0f);
        clientTick();

        BlockPos lit = new BlockPos(3, 64, 3);
        HypernovaRenderCuller.putCachedPackedLight(clientLevel, lit, (15 << 20) | (7 << 4));
        seen.add(HypernovaRenderCuller.getCachedPackedLight(clientLevel, Blocks.AIR.defaultBlockState(), lit));
        clientTick();
        seen.add(HypernovaRenderCuller.getCachedPackedLight(clientLevel, Blocks.AIR.defaultBlockState(), lit));

        seen.add(HypernovaRenderCuller.shouldSkipSignText(new BlockPos(0, 64, 12)));
        seen.add(HypernovaRenderCuller.shouldSkipSignText(new BlockPos(0, 64, 20)));
        seen.add(HypernovaRenderCuller.shouldSkipEnchantBook(new BlockPos(0, 64, 12)));
        seen.add(HypernovaRenderCuller.shouldSkipEnchantBook(new BlockPos(0, 64, 20)));
        seen.add(HypernovaRenderCuller.shouldSkipEntityShadow(zombieAt(0.5, 20.5), 1f));
        seen.add(HypernovaRenderCuller.shouldSkipEntityShadow(zombieAt(0.5, 40.5), 1f));
        seen.add(HypernovaRenderCuller.shouldSkipEntityFlame(zombieAt(0.5, 30.5)));
        seen.add(HypernovaRenderCuller.shouldSkipEntityFlame(zombieAt(0.5, 50.5)));
        seen.add(HypernovaRenderCuller.shouldUseFastBitGridParticlePhysics(0.5, 65, 5.5));
        seen.add(HypernovaRenderCuller.shouldUseFastBitGridParticlePhysics(0.5, 65, 20.5));

        seen.add(HypernovaRenderCuller.shouldSkipVignette(player));
        ClientHyperFpsHandler.applyBoostPreset("ultra");
        seen.add(HypernovaRenderCuller.shouldSkipVignette(player));
        ClientHyperFpsHandler.applyBoostPreset("reset");
        return seen;
    }

    /** The terrain fog's far plane at 48 chunks: {in the open, under water, blind}. */
    public static float[] fogAt48Chunks() {
        ClientHyperFpsHandler.setClientHorizonChunks(48);
        float[] far = new float[3];
        net.minecraft.world.level.material.FogType[] types = {net.minecraft.world.level.material.FogType.NONE,
            net.minecraft.world.level.material.FogType.WATER, net.minecraft.world.level.material.FogType.NONE};
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                player.addEffect(net.minecraft.world.effect.MobEffects.f_19610_);
            }
            var fog = new net.minecraftforge.client.event.ViewportEvent.RenderFog(
                    net.minecraft.client.renderer.FogRenderer.FogMode.FOG_TERRAIN, types[i],
                    mc.getGameRenderer().getMainCamera(), 1f, 172.8f, 192f);
            MinecraftForge.EVENT_BUS.post(fog);
            far[i] = fog.getFarPlaneDistance();
        }
        player.removeEffect(net.minecraft.world.effect.MobEffects.f_19610_);
        return far;
    }
}
