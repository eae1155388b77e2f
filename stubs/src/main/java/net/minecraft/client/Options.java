// Stand-in for Minecraft (the game, not available here): the game's options, read from and saved to options.txt.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class Options {
    /** Whether the HUD is hidden (no HUD layer is drawn then). */
    public boolean f_92063_;
    /** The language code, e.g. en_us. */
    public String f_92075_ = "en_us";

    private final Path file;
    private final Map<String, OptionInstance<?>> byName = new LinkedHashMap<>();
    // The render distance range's top, 32, is the one the mod's code starts from (it unlocks more); 260 is the
    // frame limit the mod calls unlimited.
    private final OptionInstance<Integer> renderDistance = range("renderDistance", "Render Distance", 2, 32, 12, null);
    private final OptionInstance<Integer> simulationDistance = range("simulationDistance", "Simulation Distance", 5, 32, 12, null);
    private final OptionInstance<Integer> framerateLimit = range("framerateLimit", "Max Framerate", 10, 260, 120, null);
    private final OptionInstance<Boolean> enableVsync = register("enableVsync",
            OptionInstance.onOff("options.vsync", caption("options.vsync", "VSync"), true, onWindow(Window::updateVsync)));
    private final OptionInstance<Integer> biomeBlendRadius = range("biomeBlendRadius", "Biome Blend", 0, 7, 2, null);
    private final OptionInstance<CloudStatus> renderClouds = choices("renderClouds", "Clouds", CloudStatus.values(), CloudStatus.FANCY);
    private final OptionInstance<Boolean> entityShadows = register("entityShadows",
            OptionInstance.onOff("options.entityShadows", caption("options.entityShadows", "Entity Shadows"), true, null));
    private final OptionInstance<ParticleStatus> particles = choices("particles", "Particles", ParticleStatus.values(), ParticleStatus.ALL);
    private final OptionInstance<Double> entityDistanceScaling = register("entityDistanceScaling",
            new OptionInstance<>("options.entityDistanceScaling", caption("options.entityDistanceScaling", "Entity Distance"), null,
                    (c, v) -> Component.m_264642_("options.percent_value", "%s: %s%%", c, Math.round(v * 100)),
                    new OptionInstance.DoubleRange(0.5, 5.0), 1.0, null));
    private final OptionInstance<PrioritizeChunkUpdates> prioritizeChunkUpdates = choices("prioritizeChunkUpdates",
            "Chunk Builder", PrioritizeChunkUpdates.values(), PrioritizeChunkUpdates.NEARBY);

    /** The options of a game whose directory is {@code gameDirectory}: options.txt is read (when it exists) and saved there. */
    public Options(Path gameDirectory) {
        file = gameDirectory.resolve("options.txt");
        load();
    }

    private static Component caption(String key, String english) {
        return Component.m_264642_(key, english);
    }

    private <T> OptionInstance<T> register(String name, OptionInstance<T> option) {
        byName.put(name, option);
        return option;
    }

    private OptionInstance<Integer> range(String name, String english, int min, int max, int initial, Consumer<Integer> onChange) {
        String key = "options." + name;
        return register(name, new OptionInstance<>(key, caption(key, english), null, (c, v) -> m_231900_(c, v),
                new OptionInstance.IntRange(min, max), initial, onChange));
    }

    private <E extends Enum<E>> OptionInstance<E> choices(String name, String english, E[] values, E initial) {
        String key = "options." + name;
        return register(name, new OptionInstance<>(key, caption(key, english), null,
                (c, v) -> Component.m_264642_("options.generic_value", "%s: %s", c, v.name()),
                new OptionInstance.Choices<>(List.of(values)), initial, null));
    }

    /** Applies a change to the game window, when there is one. */
    private static <T> Consumer<T> onWindow(BiConsumer<Window, T> apply) {
        return value -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null && mc.m_91268_() != null) {
                apply.accept(mc.m_91268_(), value);
            }
        };
    }

    /** "caption: value". */
    public static Component m_231900_(Component caption, int value) {
        return Component.m_264642_("options.generic_value", "%s: %s", caption, value);
    }

    /** The render distance in chunks. */
    public OptionInstance<Integer> m_231984_() {
        return renderDistance;
    }

    /** The simulation distance in chunks. */
    public OptionInstance<Integer> m_232001_() {
        return simulationDistance;
    }

    /** The frame limit per second (its top, 260, means no limit). */
    public OptionInstance<Integer> m_232035_() {
        return framerateLimit;
    }

    /** Whether frames wait for the display (applied to the window's swap interval). */
    public OptionInstance<Boolean> m_231817_() {
        return enableVsync;
    }

    /** The biome blend radius. */
    public OptionInstance<Integer> m_232121_() {
        return biomeBlendRadius;
    }

    public OptionInstance<CloudStatus> m_232050_() {
        return renderClouds;
    }

    public OptionInstance<Boolean> m_231818_() {
        return entityShadows;
    }

    public OptionInstance<ParticleStatus> m_231929_() {
        return particles;
    }

    /** The factor on the distances entities are drawn at. */
    public OptionInstance<Double> m_232018_() {
        return entityDistanceScaling;
    }

    public OptionInstance<PrioritizeChunkUpdates> m_232080_() {
        return prioritizeChunkUpdates;
    }

    /** The options the video settings screen lists. */
    public OptionInstance<?>[] videoOptions() {
        return byName.values().toArray(new OptionInstance<?>[0]);
    }

    /** The options.txt file. */
    public Path getFile() {
        return file;
    }

    /** Reads options.txt, if it exists: each "name:value" line sets the option of that name when its codec accepts the value. */
    public void load() {
        if (!Files.exists(file)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon <= 0) {
                    continue;
                }
                String name = line.substring(0, colon);
                String value = line.substring(colon + 1);
                if (name.equals("lang")) {
                    f_92075_ = value;
                } else if (byName.containsKey(name)) {
                    byName.get(name).setFromText(value);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }

    /** Saves every option to options.txt as "name:value" lines. */
    public void m_92169_() {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, OptionInstance<?>> e : byName.entrySet()) {
            lines.add(e.getKey() + ":" + e.getValue().writeValue());
        }
        lines.add("lang:" + f_92075_);
        try {
            Files.write(file, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file, e);
        }
    }
}
