// Stand-in for Minecraft's render library (the game, not available here): a buffer quads are drawn into; it records them.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VertexConsumer {
    /** A square of the given size facing the camera, centred on (x, y, z). */
    public record Quad(double x, double y, double z, float size) {
    }

    private final List<Quad> quads = new ArrayList<>();

    public void quad(double x, double y, double z, float size) {
        quads.add(new Quad(x, y, z, size));
    }

    /** The quads drawn, in order. */
    public List<Quad> quads() {
        return Collections.unmodifiableList(quads);
    }
}
