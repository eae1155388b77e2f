// Stand-in for Forge (the game's loader, not available here): the client setup event on the mod bus.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    /** Queued work runs on the main thread once every listener has seen the event. */
    public void enqueueWork(Runnable runnable) {
        work.add(runnable);
    }

    /** Called by the launcher after posting. */
    public void runQueuedWork() {
        for (Runnable r : work) {
            r.run();
        }
    }
}
