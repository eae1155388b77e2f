// Stand-in launcher's client: plays the game client's part (window, frame loop, ticks, chat, client commands) around the stand-in game (the game is not available here).
package standin;

import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.VideoSettingsScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The frame loop runs on the main thread (GLFW's): each frame the render tick events around the
 * game's render, and every 50 ms a client tick. Console lines run there between frames:
 * {@code /fvc ...} through the client's command dispatcher, other {@code /...} lines on the
 * integrated server, and {@code join}, {@code leave}, {@code focus}, {@code unfocus},
 * {@code frametime <ms>}, {@code wait <ticks>}, {@code options} (saves and prints options.txt),
 * {@code drawn} (the text the last frame drew on the screen), and for screens {@code screen title|options|video},
 * {@code widgets}, {@code press <label>}, {@code set <row label> <value>}, {@code scroll <rows>}, {@code close},
 * {@code toasts}, {@code clipboard}; for what is drawn, {@code entity}, {@code block}, {@code particles}, {@code camera},
 * {@code ticks} (see {@link #inWorld}), {@code frame} (draws a frame and prints what it drew), {@code minimize}, {@code restore}.
 */
final class ClientRunner {
    private final Minecraft mc;
    private final Window window;
    private final ServerRunner server;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final LinkedBlockingQueue<Runnable> lines = new LinkedBlockingQueue<>();
    private volatile boolean running = true;
    private long frameNanos;
    private long ticks;
    private long nextTick = System.nanoTime();
    private int chatShown;
    private Connection connection;
    private long otherWindow;

    ClientRunner(Minecraft mc, Window window, ServerRunner server) {
        this.mc = mc;
        this.window = window;
        this.server = server;
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands));
    }

    /** Runs the console line on the client thread and waits for it. */
    void execute(String line) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        lines.add(() -> {
            try {
                run(line);
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        done.get();
    }

    void stop() {
        lines.add(() -> running = false);
    }

    /** The frame loop, until {@link #stop}. */
    void loop() {
        while (running) {
            for (Runnable line; (line = lines.poll()) != null; ) {
                line.run();
            }
            frame();
        }
    }

    /** One frame: queued work, a client tick when one is due, the render between the render tick events. */
    private void frame() {
        mc.runAllTasks();
        long now = System.nanoTime();
        // At most one client tick runs per frame, and a backlog longer than 250 ms is dropped by
        // moving nextTick forward. The game itself runs up to ten ticks in a single frame to catch
        // up.
        if (now >= nextTick) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            mc.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            ticks++;
            nextTick = Math.max(nextTick + 50_000_000L, now - 250_000_000L);
        }
        float partialTick = Math.min(1f, Math.max(0f, 1f - (nextTick - now) / 50_000_000f));
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        mc.getGameRenderer().render(partialTick, now);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
        window.updateDisplay();
        mc.frameRendered(System.nanoTime());
        showChat();
        window.limitFramerate(mc.f_91066_.m_232035_().m_231551_());
        long left = frameNanos - (System.nanoTime() - now);
        if (left > 0) {
            try {
                Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    private static String widget(AbstractWidget w) {
        return "\"" + ServerRunner.plain(w.getMessage().getString()) + "\" at " + w.m_252754_() + "," + w.m_252907_() + " size "
                + w.m_5711_() + "x" + w.m_93694_() + (w.f_93624_ ? "" : " (hidden)") + (w.f_93623_ ? "" : " (inactive)");
    }

    /** The open screen's widget (button or option row) whose label starts with the text. */
    private AbstractWidget find(String label) {
        for (GuiEventListener child : mc.getScreen().children()) {
            List<? extends GuiEventListener> candidates = child instanceof OptionsList list ? list.rows() : List.of(child);
            for (GuiEventListener c : candidates) {
                if (c instanceof AbstractWidget w && ServerRunner.plain(w.getMessage().getString()).startsWith(label)) {
                    return w;
                }
            }
        }
        return null;
    }

    /** Runs frames until the window system reports the game window's focus (at most two seconds). */
    private void awaitFocus(boolean focused) {
        long end = System.nanoTime() + 2_000_000_000L;
        while (mc.m_91302_() != focused && System.nanoTime() < end) {
            frame();
        }
        System.out.println(mc.m_91302_() == focused ? (focused ? "Window focused" : "Window unfocused") : "Window focus unchanged");
    }

    /** Prints the chat lines that came since the last frame, as the game's log does. */
    private void showChat() {
        LocalPlayer player = mc.f_91074_;
        if (player != null) {
            List<Component> chat = player.getChat();
            for (; chatShown < chat.size(); chatShown++) {
                System.out.println("[CHAT] " + ServerRunner.plain(chat.get(chatShown).getString()));
            }
        }
    }

    private void run(String line) throws Exception {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "join" -> join();
            case "leave" -> leave();
            case "focus" -> {
                window.focus();
                awaitFocus(true);
            }
            case "unfocus" -> {
                // another application's window takes the focus, as when the player switches away
                if (otherWindow == 0L) {
                    otherWindow = GLFW.glfwCreateWindow(64, 64, "Another application", 0L, 0L);
                }
                GLFW.glfwFocusWindow(otherWindow);
                awaitFocus(false);
            }
            case "frametime" -> {
                frameNanos = Long.parseLong(words[1]) * 1_000_000L;
                System.out.println("Frame time at least " + words[1] + " ms");
            }
            case "wait" -> {
                long until = ticks + Long.parseLong(words[1]);
                while (ticks < until && running) {
                    frame();
                }
                System.out.println("Waited " + words[1] + " ticks");
            }
            case "screen" -> {
                mc.m_91152_(switch (words[1]) {
                    case "title" -> new TitleScreen();
                    case "options" -> new OptionsScreen(null, mc.f_91066_);
                    case "video" -> new VideoSettingsScreen(null, mc.f_91066_);
                    default -> throw new IllegalArgumentException("No screen " + words[1]);
                });
                System.out.println("Opened " + mc.getScreen().getTitle().getString());
            }
            case "widgets" -> {
                Screen screen = mc.getScreen();
                for (GuiEventListener child : screen == null ? List.<GuiEventListener>of() : screen.children()) {
                    if (child instanceof OptionsList list) {
                        for (OptionsList.Row row : list.rows()) {
                            System.out.println((row.isSlider() ? "Slider " : "Toggle ") + widget(row));
                        }
                    } else if (child instanceof AbstractWidget w) {
                        System.out.println("Button " + widget(w));
                    }
                }
                System.out.println("End of widgets" + (screen == null ? "" : " of " + screen.getTitle().getString()));
            }
            case "press" -> {
                String label = line.substring("press ".length());
                AbstractWidget w = find(label);
                System.out.println(w != null && w.press() ? "Pressed " + label : "No shown widget " + label);
                System.out.println("Screen: " + (mc.getScreen() == null ? "none" : mc.getScreen().getTitle().getString()));
            }
            case "set" -> {
                String label = line.substring("set ".length(), line.lastIndexOf(' '));
                AbstractWidget w = find(label);
                boolean set = w instanceof OptionsList.Row row && row.setValue(words[words.length - 1]);
                System.out.println(set ? "Set " + w.getMessage().getString() : "Could not set " + label);
            }
            case "scroll" -> {
                mc.getScreen().m_6050_(mc.guiWidth() / 2.0, mc.guiHeight() / 2.0, Double.parseDouble(words[1]));
                System.out.println("Scrolled " + words[1]);
            }
            case "close" -> {
                mc.getScreen().m_7379_();
                System.out.println("Screen: " + (mc.getScreen() == null ? "none" : mc.getScreen().getTitle().getString()));
            }
            case "toasts" -> {
                mc.m_91300_().getToasts().forEach(t -> System.out.println("Toast: " + t.getTitle().getString() + " / " + t.getDescription().getString()));
                System.out.println("End of toasts");
            }
            case "clipboard" -> System.out.println("Clipboard:\n" + mc.f_91068_.getClipboard() + "\nEnd of clipboard");
            case "drawn" -> {
                for (var text : mc.getGameRenderer().getLastGui().texts()) {
                    System.out.println("Drawn at " + text.x() + "," + text.y() + ": " + ServerRunner.plain(text.text()));
                }
                System.out.println("End of drawn text");
            }
            case "entity", "block", "particles", "camera", "ticks" -> inWorld(line, words);
            case "frame" -> {
                frame();
                var fog = mc.getGameRenderer().getLastFog();
                System.out.println(fog == null ? "No fog yet" : "Fog end " + fog.end() + " start " + fog.start());
                mc.f_91060_.getLastFrame().drawn().forEach(what -> System.out.println("Drew " + what));
                System.out.println("Particle quads " + mc.f_91060_.getLastParticles().quads().size());
                System.out.println("Level renders " + mc.getGameRenderer().getLevelRenders());
                System.out.println("End of frame");
            }
            case "minimize" -> {
                window.iconify();
                awaitIconified(true);
                System.out.println(window.isIconified() ? "Window iconified" : "Window not iconified (no window manager minimized it)");
            }
            case "restore" -> {
                window.restore();
                awaitIconified(false);
                System.out.println(window.isIconified() ? "Window still iconified" : "Window restored");
            }
            case "options" -> {
                mc.f_91066_.m_92169_();
                Files.readAllLines(mc.f_91066_.getFile()).forEach(System.out::println);
            }
            default -> {
                if (line.startsWith("/fvc")) {
                    clientCommand(line.substring(1));
                } else if (line.startsWith("/")) {
                    server.execute(line);
                } else {
                    System.out.println("Unknown console line: " + line);
                }
            }
        }
    }

    /** Runs frames until the window system reports the window (not) iconified (at most a second). */
    private void awaitIconified(boolean iconified) {
        long end = System.nanoTime() + 1_000_000_000L;
        while (window.isIconified() != iconified && System.nanoTime() < end) {
            frame();
        }
    }

    /**
     * The lines that place things in the client level or read it, relative to the camera entity's feet:
     * {@code entity <type> <dx> <dy> <dz> [name=<text>] [map]}, {@code block <dx> <dy> <dz> <block>},
     * {@code particles <count> <dx> <dy> <dz> [lifetime]}, {@code camera <x> <y> <z> <yaw> <pitch>} (absolute), {@code ticks <id>}.
     */
    private void inWorld(String line, String[] words) {
        ClientLevel level = mc.f_91073_;
        Entity camera = mc.m_91288_();
        if (level == null || camera == null) {
            System.out.println("Not in a world: " + line);
            return;
        }
        try {
            switch (words[0]) {
                case "entity" -> {
                    double x = camera.getX() + Double.parseDouble(words[2]);
                    double y = camera.getY() + Double.parseDouble(words[3]);
                    double z = camera.getZ() + Double.parseDouble(words[4]);
                    EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(words[1]));
                    Entity entity = type == null ? null : type.create(level);
                    if (entity == null) {
                        System.out.println("Unable to place " + words[1]);
                        return;
                    }
                    entity.moveTo(x, y, z, 0f, 0f);
                    for (int i = 5; i < words.length; i++) {
                        if (words[i].startsWith("name=")) {
                            entity.setCustomName(Component.m_237113_(words[i].substring("name=".length())));
                        } else if (words[i].equals("map")) {
                            if (!(entity instanceof ItemFrame frame)) {
                                throw new IllegalArgumentException("only an item frame holds a map");
                            }
                            frame.setFramedMap(true);
                        } else {
                            throw new IllegalArgumentException("unknown option " + words[i]);
                        }
                    }
                    if (entity instanceof ItemEntity item) {
                        item.m_32045_(new ItemStack(Items.STONE, 1));
                    }
                    level.addFreshEntity(entity);
                    System.out.println("Placed " + entity.m_6095_() + " #" + entity.m_19879_() + " at " + entity.getX() + " "
                            + entity.getY() + " " + entity.getZ());
                }
                case "block" -> {
                    BlockPos pos = new BlockPos((int) Math.floor(camera.getX() + Double.parseDouble(words[1])),
                            (int) Math.floor(camera.getY() + Double.parseDouble(words[2])), (int) Math.floor(camera.getZ() + Double.parseDouble(words[3])));
                    Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(words[4]));
                    if (block == null || !level.setBlock(pos, block.defaultBlockState())) {
                        System.out.println("Could not place " + words[4]);
                        return;
                    }
                    boolean blockEntity = level.getChunk(pos.getX() >> 4, pos.getZ() >> 4).m_62954_().containsKey(pos);
                    System.out.println("Placed " + ForgeRegistries.BLOCKS.getKey(block) + " at " + pos.getX() + "," + pos.getY() + ","
                            + pos.getZ() + (blockEntity ? " with a block entity" : ""));
                }
                case "particles" -> {
                    int count = Integer.parseInt(words[1]);
                    double x = camera.getX() + Double.parseDouble(words[2]);
                    double y = camera.getY() + Double.parseDouble(words[3]);
                    double z = camera.getZ() + Double.parseDouble(words[4]);
                    for (int i = 0; i < count; i++) {
                        SingleQuadParticle particle = new SingleQuadParticle(level, x, y, z);
                        if (words.length > 5) {
                            particle.setLifetime(Integer.parseInt(words[5]));
                        }
                        mc.f_91061_.add(particle);
                    }
                    System.out.println("Added " + count + " particles, the engine holds " + mc.f_91061_.count());
                }
                case "camera" -> {
                    camera.moveTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                            Float.parseFloat(words[4]), Float.parseFloat(words[5]));
                    System.out.println("Camera entity at " + camera.getX() + " " + camera.getY() + " " + camera.getZ() + " yaw "
                            + camera.m_146908_() + " pitch " + camera.m_146909_());
                }
                case "ticks" -> {
                    int id = Integer.parseInt(words[1]);
                    Entity entity = level.m_8583_().stream().filter(e -> e.m_19879_() == id).findFirst().orElse(null);
                    System.out.println(entity == null ? "No entity #" + id : "Entity #" + id + " lived " + entity.f_19797_ + " ticks, ticked "
                            + entity.getTicksRun() + " times");
                }
                default -> throw new IllegalStateException(words[0]);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("Could not run " + line + ": too few words");
        } catch (IllegalArgumentException e) {
            System.out.println("Could not run " + line + ": " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            System.out.println("Could not run " + line + ": " + e);
        }
    }

    private void clientCommand(String command) {
        CommandSource out = mc.f_91074_ != null ? mc.f_91074_
                : message -> System.out.println("[CHAT] " + ServerRunner.plain(message.getString()));
        Vec3 at = mc.f_91074_ != null ? new Vec3(mc.f_91074_.getX(), mc.f_91074_.getY(), mc.f_91074_.getZ()) : new Vec3(0, 0, 0);
        CommandSourceStack source = new CommandSourceStack(out, at, null, 4, ServerRunner.HOST, server.server, mc.f_91074_);
        try {
            commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.m_237113_(e.getMessage()));
        }
        showChat();
    }

    /** Joins the integrated server's world: the server gets the player, the client its level, player and connection. */
    private void join() throws Exception {
        // the host, with permission 0 as in a world without cheats
        server.execute("player " + ServerRunner.HOST + " 0 64 0 0");
        ClientLevel level = new ClientLevel(Level.OVERWORLD, -64, 320);
        LocalPlayer player = new LocalPlayer(level);
        player.moveTo(0.5, 64, 0.5, 0f, 0f);
        level.addFreshEntity(player);
        mc.setLevel(level);
        mc.f_91074_ = player;
        mc.setCameraEntity(player);
        chatShown = 0;
        connection = new Connection(server.clientChannels.get(ServerRunner.HOST));
        mc.setConnection(new ClientPacketListener(connection));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player, connection));
        System.out.println("Joined the world");
    }

    private void leave() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91074_, connection));
        mc.setLevel(null);
        mc.f_91074_ = null;
        mc.setConnection(null);
        System.out.println("Left the world");
    }
}
