// Stand-in for Minecraft (the game, not available here): the client, one per process, holding its options, window, level and renderers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.locale.Language;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.loading.FMLLoader;

public class Minecraft {
    private static volatile Minecraft instance;

    public final Options f_91066_;
    public final Font f_91062_ = new Font();
    /** The clipboard's holder. */
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public final LevelRenderer f_91060_;
    /** The level the client shows, null outside a world. */
    public ClientLevel f_91073_;
    /** The player of this client, null outside a world. */
    public LocalPlayer f_91074_;
    /** A flag the mod sets on every client tick; its code does not say what it switches, and nothing here reads it. */
    public boolean f_90980_;

    private final Window window;
    private final Thread clientThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ToastComponent toasts = new ToastComponent();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final GameRenderer gameRenderer;
    // Parts the game builds entity renderers from (EntityRendererProvider.Context); the mod only passes them on.
    private final Object rendererPart1 = new Object();
    private final Object rendererPart2 = new Object();
    private final Object rendererPart3 = new Object();
    private final Object rendererPart4 = new Object();
    private Screen screen;
    private Entity cameraEntity;
    private IntegratedServer singleplayerServer;
    private ClientPacketListener connection;
    private boolean paused;
    private volatile boolean windowActive;
    private int fps;
    private int framesThisSecond;
    private long secondStartNanos;

    /**
     * The client, from now on the one {@link #m_91087_()} returns; the thread making it is the client thread. Reads
     * options.txt from the game directory, loads the language the options name from the loaded mods' lang files, and
     * gives every entity type and block entity kind the game's renderer.
     *
     * @param window the game window, null to run without one (the window is then taken as focused)
     */
    public Minecraft(Path gameDirectory, Window window) {
        instance = this;
        this.window = window;
        this.f_91066_ = new Options(gameDirectory);
        this.f_91060_ = new LevelRenderer(this);
        this.gameRenderer = new GameRenderer(this);
        reloadLanguage();
        entityRenderDispatcher.registerDefaults(new EntityRendererProvider.Context(entityRenderDispatcher, m_91291_(), m_91289_(),
                entityRenderDispatcher.m_234586_(), m_91098_(), m_167973_(), f_91062_));
        blockEntityRenderDispatcher.registerDefaults();
        if (window != null) {
            windowActive = window.isFocused();
            window.setFocusListener(focused -> windowActive = focused);
        } else {
            windowActive = true;
        }
    }

    /** The client. */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** Loads the language {@code f_91066_.f_92075_} names, from the lang files of minecraft and of each loaded mod. */
    public void reloadLanguage() {
        List<String> namespaces = new ArrayList<>();
        namespaces.add("minecraft");
        namespaces.addAll(FMLLoader.getLoadingModList().getVersions().keySet());
        Language.load(Minecraft.class.getClassLoader(), f_91066_.f_92075_, namespaces);
    }

    /** Whether the calling thread is the client thread. */
    public boolean m_18695_() {
        return Thread.currentThread() == clientThread;
    }

    /** Queues the work for the client thread (it runs at {@link #runAllTasks()}). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued work, oldest first. */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    /** The game's part of a client tick: unless paused, the level's entities and the particles tick. */
    public void tick() {
        if (paused) {
            return;
        }
        if (f_91073_ != null) {
            f_91073_.tickEntities();
        }
        f_91061_.tick();
    }

    /** Shows the level (null: none), dropping the old one's particles and rebuilding what is drawn. */
    public void setLevel(ClientLevel level) {
        f_91073_ = level;
        f_91061_.setLevel(level);
        f_91060_.m_109818_();
    }

    /** The entity the camera is on: the one set, else the player. */
    public Entity m_91288_() {
        return cameraEntity != null ? cameraEntity : f_91074_;
    }

    public void setCameraEntity(Entity entity) {
        cameraEntity = entity;
    }

    /** Shows the screen (null: none); the one shown before is told it was removed, the new one is set up at the GUI size. */
    public void m_91152_(Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null) {
            old.m_7861_();
        }
        if (next != null) {
            next.init(this, guiWidth(), guiHeight());
        }
    }

    public Screen getScreen() {
        return screen;
    }

    /** The GUI's size: the window's, 854x480 without one. */
    public int guiWidth() {
        return window != null ? window.getWidth() : 854;
    }

    public int guiHeight() {
        return window != null ? window.getHeight() : 480;
    }

    /** The frames drawn in the last full second. */
    public int m_260875_() {
        return fps;
    }

    /** Counts a drawn frame; each full second the count becomes the frame rate. */
    public void frameRendered(long nanoTime) {
        if (secondStartNanos == 0L) {
            secondStartNanos = nanoTime;
        }
        framesThisSecond++;
        if (nanoTime - secondStartNanos >= 1_000_000_000L) {
            fps = framesThisSecond;
            framesThisSecond = 0;
            secondStartNanos = nanoTime;
        }
    }


    /** Whether the game is paused. */
    public boolean m_91104_() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Whether the window has the focus (as the window reports, or as set). */
    public boolean m_91302_() {
        return windowActive;
    }

    public void setWindowActive(boolean active) {
        windowActive = active;
    }

    /** The game window, null when running without one. */
    public Window m_91268_() {
        return window;
    }

    /** The connection to the server of the world, null outside a world. */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** The server of a single-player world, null otherwise. */
    public IntegratedServer m_91092_() {
        return singleplayerServer;
    }

    public void setIntegratedServer(IntegratedServer server) {
        singleplayerServer = server;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher m_167982_() {
        return blockEntityRenderDispatcher;
    }

    /** The toast manager. */
    public ToastComponent m_91300_() {
        return toasts;
    }

    public GameRenderer getGameRenderer() {
        return gameRenderer;
    }

    // The parts renderers are built from (see the fields).
    public Object m_91291_() {
        return rendererPart1;
    }

    public Object m_91289_() {
        return rendererPart2;
    }

    public Object m_91098_() {
        return rendererPart3;
    }

    public Object m_167973_() {
        return rendererPart4;
    }
}
