// Stand-in launcher's server: runs the stand-in game's server, its console and a few vanilla-like commands (the game is not available here).
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.epoll.Epoll;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.epoll.EpollServerSocketChannel;
import io.netty.channel.epoll.EpollSocketChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The server ticks 20 times a second on its own thread; console lines run there between ticks.
 * Stand-in commands: {@code summon <entity> <x> <y> <z> [k=v,...]}, {@code player <name> <x> <y> <z> <permission>},
 * {@code setblock <x> <y> <z> <block>}, {@code tick <count>}, {@code distances}, {@code entities},
 * {@code smelt|blast <item>}, {@code reload}, {@code lookups}; a line {@code as <player> <command>}
 * runs the command as that player.
 */
public final class ServerRunner {
    private static final int MAX_COORD = 30_000_000;

    /** The integrated server's host: the client's player, as its join adds it. */
    static final String HOST = "Player";
    final MinecraftServer server;
    final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    /** Native epoll sockets where the platform has them, as the game's server uses; NIO elsewhere. */
    private final boolean epoll = Epoll.isAvailable();
    private final EventLoopGroup netty = epoll ? new EpollEventLoopGroup(1) : new NioEventLoopGroup(1);
    private final Channel listener;
    private final LinkedBlockingQueue<Channel> accepted = new LinkedBlockingQueue<>();
    /** The client end of each joined player's connection, by name. */
    final java.util.Map<String, Channel> clientChannels = new java.util.concurrent.ConcurrentHashMap<>();
    private volatile boolean running = true;
    private final Thread thread = new Thread(this::run, "Server thread");

    ServerRunner(boolean dedicated) throws InterruptedException {
        server = dedicated ? new MinecraftServer(true) : new IntegratedServer(new GameProfile(HOST));
        server.setConsole(message -> System.out.println(plain(message.getString())));
        listener = new ServerBootstrap().group(netty).channel(epoll ? EpollServerSocketChannel.class : NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) throws InterruptedException {
                        accepted.put(ch);
                    }
                }).bind("127.0.0.1", 0).sync().channel();
        registerCommands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    /** Text as the game's plain console shows it: without its formatting codes. */
    static String plain(String text) {
        return text.replaceAll("\u00A7.", "");
    }

    void start() {
        thread.start();
    }

    private void run() {
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        Launcher.LOGGER.info("Server started, {} commands", dispatcher.getRoot().getChildren().size());
        long next = System.nanoTime();
        while (running) {
            for (Runnable task; (task = tasks.poll()) != null; ) {
                task.run();
            }
            server.tickServer();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    break;
                }
            } else {
                next = System.nanoTime();
            }
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        Launcher.LOGGER.info("Server stopped");
    }

    void stop() throws InterruptedException {
        running = false;
        thread.join();
        netty.shutdownGracefully();
    }

    /** Runs a console line on the server thread and waits for it. */
    void execute(String line) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                runCommand(line);
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        done.get();
    }

    private void runCommand(String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        CommandSourceStack source = console();
        ServerPlayer player = null;
        if (command.startsWith("as ")) {
            String[] parts = command.split(" ", 3);
            player = findPlayer(parts[1]);
            if (player == null || parts.length < 3) {
                System.out.println("No player named " + parts[1]);
                return;
            }
            command = parts[2].startsWith("/") ? parts[2].substring(1) : parts[2];
            source = new CommandSourceStack(player, new Vec3(player.getX(), player.getY(), player.getZ()),
                    (ServerLevel) player.m_9236_(), player.getPermissionLevel(), player.getName(), server, player);
        }
        int seen = player == null ? 0 : player.getReceivedMessages().size();
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
        }
        if (player != null) {
            List<Component> received = player.getReceivedMessages();
            for (Component message : received.subList(seen, received.size())) {
                System.out.println("[to " + player.getName() + "] " + plain(message.getString()));
            }
        }
    }

    private CommandSourceStack console() {
        ServerLevel overworld = server.m_129880_(Level.OVERWORLD);
        BlockPos spawn = overworld.m_220360_();
        return new CommandSourceStack(server, new Vec3(spawn.getX(), spawn.getY(), spawn.getZ()), overworld, 4, "Server", server, null);
    }

    private ServerPlayer findPlayer(String name) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    private static RequiredArgumentBuilder<CommandSourceStack, Integer> coord(String name) {
        return Commands.m_82129_(name, IntegerArgumentType.integer(-MAX_COORD, MAX_COORD));
    }

    /** x, y, z, then what follows. */
    private static RequiredArgumentBuilder<CommandSourceStack, Integer> at(RequiredArgumentBuilder<CommandSourceStack, ?> then) {
        return coord("x").then(coord("y").then(coord("z").then(then)));
    }

    private static BlockPos pos(CommandContext<CommandSourceStack> c) {
        return new BlockPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"),
                IntegerArgumentType.getInteger(c, "z"));
    }

    private void registerCommands() {
        dispatcher.register(Commands.m_82127_("summon").then(Commands.m_82129_("entity", StringArgumentType.word())
                .then(coord("x").then(coord("y").then(coord("z").executes(c -> summon(c, ""))
                        .then(Commands.m_82129_("properties", StringArgumentType.word())
                                .executes(c -> summon(c, StringArgumentType.getString(c, "properties")))))))));
        dispatcher.register(Commands.m_82127_("player").then(Commands.m_82129_("name", StringArgumentType.word())
                .then(at(Commands.m_82129_("permission", IntegerArgumentType.integer(0, 4)).executes(this::addPlayer)))));
        dispatcher.register(Commands.m_82127_("setblock").then(at(Commands.m_82129_("block", StringArgumentType.word())
                .executes(c -> {
                    BlockPos pos = pos(c);
                    var block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(StringArgumentType.getString(c, "block")));
                    if (block == null || !c.getSource().getLevel().setBlock(pos, block.defaultBlockState())) {
                        c.getSource().sendFailure(Component.m_237113_("Could not set the block"));
                        return 0;
                    }
                    c.getSource().m_288197_(() -> Component.m_237113_("Changed the block at " + pos.getX() + ", "
                            + pos.getY() + ", " + pos.getZ()), true);
                    return 1;
                }))));
        dispatcher.register(Commands.m_82127_("tick").then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 72_000))
                .executes(c -> {
                    int count = IntegerArgumentType.getInteger(c, "count");
                    for (int i = 0; i < count; i++) {
                        server.tickServer();
                    }
                    c.getSource().m_288197_(() -> Component.m_237113_("Ran " + count + " ticks"), false);
                    return count;
                })));
        dispatcher.register(Commands.m_82127_("distances").executes(c -> {
            var players = server.m_6846_();
            c.getSource().m_288197_(() -> Component.m_237113_("View distance " + players.m_11312_() + " chunks, simulation distance "
                    + players.m_184213_() + " chunks"), false);
            return 1;
        }));
        dispatcher.register(Commands.m_82127_("entities").executes(c -> {
            int n = 0;
            for (ServerLevel level : server.m_129785_()) {
                for (Entity e : level.m_8583_()) {
                    String what = e instanceof ItemEntity item ? " " + item.m_32055_() + " age " + item.m_32059_()
                            : e instanceof ExperienceOrb orb ? " value " + orb.m_20801_()
                            : e instanceof Mob mob ? " pushes " + mob.getPushes() + " goal selections " + mob.goalSelector.getSelections()
                            + " of " + mob.goalSelector.getRuns() : "";
                    c.getSource().m_288197_(() -> Component.m_237113_(level.m_46472_().m_135782_() + " " + e.m_6095_()
                            + " #" + e.m_19879_() + " at " + e.getX() + " " + e.getY() + " " + e.getZ() + " lived " + e.f_19797_ + what), false);
                    n++;
                }
            }
            int total = n;
            c.getSource().m_288197_(() -> Component.m_237113_(total + " entities"), false);
            return total;
        }));
        for (RecipeType<Recipe<Container>> type : List.of(RecipeType.f_44108_, RecipeType.f_44109_)) {
            dispatcher.register(Commands.m_82127_(type == RecipeType.f_44108_ ? "smelt" : "blast")
                    .then(Commands.m_82129_("item", StringArgumentType.word()).executes(c -> cook(c, type))));
        }
        dispatcher.register(Commands.m_82127_("reload").executes(c -> {
            server.reloadRecipes();
            c.getSource().m_288197_(() -> Component.m_237113_("Reloaded the recipes"), true);
            return 1;
        }));
        dispatcher.register(Commands.m_82127_("lookups").executes(c -> {
            int biomes = 0;
            for (ServerLevel level : server.m_129785_()) {
                biomes += level.getBiomeManager().getLookups();
            }
            int total = biomes;
            c.getSource().m_288197_(() -> Component.m_237113_("Full lookups run: " + server.getRecipeManager().getLookups()
                    + " recipe, " + total + " biome"), false);
            return total;
        }));
    }

    /** What a furnace (smelting) or blast furnace does with the item: looks its recipe up and prints the result. */
    private int cook(CommandContext<CommandSourceStack> c, RecipeType<Recipe<Container>> type) {
        String id = StringArgumentType.getString(c, "item");
        var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) {
            c.getSource().sendFailure(Component.m_237113_("Unknown item " + id));
            return 0;
        }
        Container slot = new Container() {
            @Override
            public int m_6643_() {
                return 1;
            }

            @Override
            public ItemStack m_8020_(int index) {
                return new ItemStack(item, 1);
            }
        };
        var recipe = server.getRecipeManager().getRecipeFor(type, slot, c.getSource().getLevel());
        c.getSource().m_288197_(() -> Component.m_237113_(recipe.isPresent() ? type + " " + id + " gives " + recipe.get().getResult()
                : "No " + type + " recipe for " + id), false);
        return recipe.isPresent() ? 1 : 0;
    }

    private int addPlayer(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String name = StringArgumentType.getString(c, "name");
        BlockPos pos = pos(c);
        ServerPlayer player = new ServerPlayer(c.getSource().getLevel(), name, IntegerArgumentType.getInteger(c, "permission"));
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        try {
            clientChannels.put(name, new Bootstrap().group(netty).channel(epoll ? EpollSocketChannel.class : NioSocketChannel.class)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                        }
                    }).connect(listener.localAddress()).sync().channel());
            player.f_8906_ = new ServerGamePacketListenerImpl(new Connection(accepted.take()));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        server.m_6846_().add(player);
        c.getSource().getLevel().addFreshEntity(player);
        server.m_6846_().m_240416_(Component.m_237113_(name + " joined the game"), false);
        return 1;
    }

    private int summon(CommandContext<CommandSourceStack> c, String properties) {
        CommandSourceStack source = c.getSource();
        String id = StringArgumentType.getString(c, "entity");
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
        Entity entity = type == null ? null : type.create(source.getLevel());
        if (entity == null) {
            source.sendFailure(Component.m_237113_("Unable to summon " + id));
            return 0;
        }
        BlockPos pos = pos(c);
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        entity.setOnGround(true);
        CompoundTag stackTag = new CompoundTag();
        ItemStack stack = null;
        for (String property : properties.split(",")) {
            String[] kv = property.split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            switch (kv[0]) {
                case "item" -> stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(value)), 1);
                case "count" -> stack = stack.m_255036_(Integer.parseInt(value));
                case "name" -> {
                    if (stack != null) {
                        stack.setHoverName(Component.m_237113_(value));
                    } else {
                        entity.setCustomName(Component.m_237113_(value));
                    }
                }
                case "data" -> stackTag.put(value, value.equals("BlockEntityTag")
                        ? new CompoundTag().put("Items", List.of("minecraft:stone")) : List.of("x"));
                case "age" -> ((ItemEntity) entity).setAge(Integer.parseInt(value));
                case "value" -> entity = new ExperienceOrb(source.getLevel(), entity.getX(), entity.getY(), entity.getZ(), Integer.parseInt(value));
                case "tag" -> entity.m_19880_().add(value);
                case "persistent" -> ((Mob) entity).setPersistenceRequired();
                case "tamed" -> {
                    if (entity instanceof TamableAnimal tame) {
                        tame.setTame(true);
                    } else {
                        ((AbstractHorse) entity).setTamed(true);
                    }
                }
                case "air" -> entity.setOnGround(false);
                case "" -> { }
                default -> throw new IllegalArgumentException("unknown property " + kv[0]);
            }
        }
        if (stack != null) {
            if (!stackTag.m_128456_()) {
                stack.setTag(stackTag);
            }
            ((ItemEntity) entity).m_32045_(stack);
        }
        source.getLevel().addFreshEntity(entity);
        Entity summoned = entity;
        source.m_288197_(() -> Component.m_237113_("Summoned new " + summoned.m_6095_() + " #" + summoned.m_19879_()), true);
        return 1;
    }
}
