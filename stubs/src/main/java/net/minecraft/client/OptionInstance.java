// Stand-in for Minecraft (the game, not available here): one option of the game or of a settings screen, holding its value.
package net.minecraft.client;

import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public class OptionInstance<T> {
    /** Reads a value from its text in options.txt (null for text it does not accept) and writes it back. */
    public interface Codec<T> {
        T read(String text);

        String write(T value);
    }

    /** The values an option accepts. */
    public interface ValueSet<T> {
        boolean accepts(T value);

        /** The codec of these values. */
        Codec<T> m_213664_();

        /** The value after this one, for a button that steps through them (a range stays where it is). */
        T next(T value);
    }

    /** The whole numbers from min to max. */
    public static class IntRange implements ValueSet<Integer> {
        private final int min;
        private final int max;

        public IntRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public int min() {
            return min;
        }

        public int max() {
            return max;
        }

        @Override
        public boolean accepts(Integer value) {
            return value != null && value >= min && value <= max;
        }

        @Override
        public Codec<Integer> m_213664_() {
            return new Codec<>() {
                @Override
                public Integer read(String text) {
                    try {
                        int v = Integer.parseInt(text.trim());
                        return accepts(v) ? v : null;
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }

                @Override
                public String write(Integer value) {
                    return String.valueOf(value);
                }
            };
        }

        @Override
        public Integer next(Integer value) {
            return value;
        }
    }

    /** The numbers from min to max. */
    public static class DoubleRange implements ValueSet<Double> {
        private final double min;
        private final double max;

        public DoubleRange(double min, double max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean accepts(Double value) {
            return value != null && value >= min && value <= max;
        }

        @Override
        public Codec<Double> m_213664_() {
            return new Codec<>() {
                @Override
                public Double read(String text) {
                    try {
                        double v = Double.parseDouble(text.trim());
                        return accepts(v) ? v : null;
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }

                @Override
                public String write(Double value) {
                    return String.valueOf(value);
                }
            };
        }

        @Override
        public Double next(Double value) {
            return value;
        }
    }

    /** A fixed list of values (true and false, or the constants of an enum), written by name. */
    public static class Choices<T> implements ValueSet<T> {
        private final List<T> values;

        public Choices(List<T> values) {
            this.values = List.copyOf(values);
        }

        @Override
        public boolean accepts(T value) {
            return values.contains(value);
        }

        @Override
        public Codec<T> m_213664_() {
            return new Codec<>() {
                @Override
                public T read(String text) {
                    for (T v : values) {
                        if (write(v).equals(text.trim().toLowerCase(Locale.ROOT))) {
                            return v;
                        }
                    }
                    return null;
                }

                @Override
                public String write(T value) {
                    return (value instanceof Enum<?> e ? e.name() : String.valueOf(value)).toLowerCase(Locale.ROOT);
                }
            };
        }

        @Override
        public T next(T value) {
            return values.get((values.indexOf(value) + 1) % values.size());
        }
    }

    private static final ValueSet<Boolean> BOOLEANS = new Choices<>(List.of(Boolean.TRUE, Boolean.FALSE));

    private final String key;
    private final Component caption;
    private final Function<T, Tooltip> tooltip;
    private final BiFunction<Component, T, Component> toString;
    private final Consumer<T> onValueUpdate;
    /** The values accepted; the codec reading them; the value held. */
    private ValueSet<T> f_231476_;
    private Codec<T> f_231477_;
    private T f_231481_;

    /**
     * @param key           the caption's translation key
     * @param tooltip       the tooltip for a value (null for none)
     * @param toString      the text shown for the caption and a value
     * @param onValueUpdate told each new value set through {@link #m_231514_}
     */
    public OptionInstance(String key, Function<T, Tooltip> tooltip, BiFunction<Component, T, Component> toString,
                          ValueSet<T> values, T initialValue, Consumer<T> onValueUpdate) {
        this(key, Component.m_237115_(key), tooltip, toString, values, initialValue, onValueUpdate);
    }

    OptionInstance(String key, Component caption, Function<T, Tooltip> tooltip, BiFunction<Component, T, Component> toString,
                   ValueSet<T> values, T initialValue, Consumer<T> onValueUpdate) {
        this.key = key;
        this.caption = caption;
        this.tooltip = tooltip;
        this.toString = toString;
        this.f_231476_ = values;
        this.f_231477_ = values.m_213664_();
        this.f_231481_ = initialValue;
        this.onValueUpdate = onValueUpdate;
    }

    /** An on/off option shown as "caption: ON" or "caption: OFF". */
    public static OptionInstance<Boolean> m_257874_(String key, Function<Boolean, Tooltip> tooltip, boolean initialValue,
                                                    Consumer<Boolean> onValueUpdate) {
        return new OptionInstance<>(key, tooltip, OptionInstance::onOff, BOOLEANS, initialValue, onValueUpdate);
    }

    static OptionInstance<Boolean> onOff(String key, Component caption, boolean initialValue, Consumer<Boolean> onValueUpdate) {
        return new OptionInstance<>(key, caption, null, OptionInstance::onOff, BOOLEANS, initialValue, onValueUpdate);
    }

    private static Component onOff(Component caption, Boolean value) {
        return Component.m_264642_("options.generic_value", "%s: %s", caption,
                value ? Component.m_264642_("options.on", "ON") : Component.m_264642_("options.off", "OFF"));
    }

    /** A tooltip showing the text, whatever the value. */
    public static <T> Function<T, Tooltip> m_231535_(Component text) {
        Tooltip shown = Tooltip.m_257550_(text);
        return value -> shown;
    }

    /** The value held. */
    public T m_231551_() {
        return f_231481_;
    }

    /** Sets the value if the option accepts it (else nothing changes) and tells the option's owner of a change. */
    public void m_231514_(T value) {
        if (!f_231476_.accepts(value)) {
            return;
        }
        boolean changed = !value.equals(f_231481_);
        f_231481_ = value;
        if (changed && onValueUpdate != null) {
            onValueUpdate.accept(value);
        }
    }

    public String getKey() {
        return key;
    }

    public Component getCaption() {
        return caption;
    }

    /** The text shown for the option: its caption and value. */
    public Component getMessage() {
        return toString.apply(caption, f_231481_);
    }

    /** The tooltip for the value held, null if none. */
    public Tooltip getTooltip() {
        return tooltip == null ? null : tooltip.apply(f_231481_);
    }

    /** Steps to the next value of a list (true and false, an enum); a range stays. */
    public void cycle() {
        m_231514_(f_231476_.next(f_231481_));
    }

    /** Sets the value read from the text by the option's codec; false if the codec or the values refuse it. */
    public boolean setFromText(String text) {
        T value = f_231477_.read(text);
        if (value == null || !f_231476_.accepts(value)) {
            return false;
        }
        m_231514_(value);
        return true;
    }

    /** The value as options.txt holds it. */
    public String writeValue() {
        return f_231477_.write(f_231481_);
    }

    /** Whether the option takes a number from a range (shown as a slider). */
    public boolean isSlider() {
        return f_231476_ instanceof IntRange || f_231476_ instanceof DoubleRange;
    }
}
