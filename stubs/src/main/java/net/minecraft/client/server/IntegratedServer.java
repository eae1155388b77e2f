// Stand-in for Minecraft (the game, not available here): the server a client runs in its own process for its single-player world.
package net.minecraft.client.server;

import com.mojang.authlib.GameProfile;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final GameProfile host;

    /** @param host the account of the client that runs the world */
    public IntegratedServer(GameProfile host) {
        super(false);
        this.host = host;
    }

    @Override
    public boolean m_7779_(GameProfile profile) {
        return host.equals(profile);
    }

    /** Queues the work for the server's own thread: it runs at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued work, then the tick. */
    @Override
    public void tickServer() {
        runAllTasks();
        super.tickServer();
    }

    /** Runs the queued work now, oldest first. */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
