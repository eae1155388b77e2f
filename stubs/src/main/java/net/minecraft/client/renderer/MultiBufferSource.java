// Stand-in for Minecraft (the game, not available here): where a frame's entities and block entities are drawn; it records what was.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiBufferSource {
    private final List<String> drawn = new ArrayList<>();

    /** Records one drawn thing, e.g. "entity zombie#3" or "name tag Bob". */
    public void draw(String what) {
        drawn.add(what);
    }

    /** What was drawn, in order. */
    public List<String> drawn() {
        return Collections.unmodifiableList(drawn);
    }
}
