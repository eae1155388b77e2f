// Stand-in for Forge's config system (the game's loader, not available here): typed, validated values kept in a commented TOML file.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlWriter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForgeConfigSpec {
    private static final Logger LOGGER = LogManager.getLogger(ForgeConfigSpec.class);

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private volatile CommentedConfig data;
    private volatile Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
        for (ConfigValue<?> value : this.values) {
            value.spec = this;
        }
    }

    private FileTime savedTime;
    private long savedSize;

    public boolean isLoaded() {
        return data != null;
    }

    /** Writes the current values, with every comment, to the file the spec was loaded from. */
    public synchronized void save() {
        if (data == null) {
            throw new IllegalStateException("Cannot save a config that has not been loaded");
        }
        // Unlike Forge, where saving goes through the loaded file config, this writes the file
        // itself with a TOML writer, replacing it atomically, and then records the written file's
        // time and size for isOwnSave.
        new TomlWriter().write(data, file, WritingMode.REPLACE_ATOMIC);
        try {
            savedTime = Files.getLastModifiedTime(file);
            savedSize = Files.size(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Whether the file at this time and size is the one this spec wrote last (so it holds nothing new to read). */
    public synchronized boolean isOwnSave(FileTime time, long size) {
        // Forge's class has no such method. Until the first save() the recorded time is null, so
        // every call answers false.
        return time.equals(savedTime) && size == savedSize;
    }

    /**
     * The loader's part: corrects {@code config} (as read from {@code file}) against this spec, makes it
     * the config the values read from, and writes the file back when anything had to be corrected.
     * Corrections are logged when {@code logCorrections} is set (not for a file being written afresh).
     */
    public synchronized void setConfig(CommentedConfig config, Path file, boolean logCorrections) {
        // Unlike Forge's setConfig, which takes only the config, this one also takes the file and
        // a logging flag and saves the file itself.
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            changed |= value.correct(config, logCorrections);
            changed |= putComment(config, value.path, value.comment);
        }
        for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
            changed |= putComment(config, section.getKey(), section.getValue());
        }
        this.file = file;
        this.data = config;
        if (changed) {
            save();
        }
    }

    private static boolean putComment(CommentedConfig config, List<String> path, String comment) {
        if (comment == null || comment.equals(config.getComment(path))) {
            return false;
        }
        config.setComment(path, comment);
        return true;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            currentPath.add(name);
            if (comment != null) {
                sectionComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return define(name, defaultValue, type::isInstance);
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path(name), defaultValue, validator, comment));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue,
                    o -> o instanceof Integer i && i >= min && i <= max, rangeComment(min, max)));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue,
                    o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max, rangeComment(min, max)));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            ConfigValue<List<? extends T>> value = new ConfigValue<>(path(name), defaultValue,
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator), comment);
            value.elementValidator = elementValidator;
            return add(value);
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Missing pop() for section " + String.join(".", currentPath));
            }
            return new ForgeConfigSpec(values, sectionComments);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        private String rangeComment(Object min, Object max) {
            return (comment == null ? "" : comment + "\n") + "Range: " + min + " ~ " + max;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private final String comment;
        private Predicate<Object> elementValidator;
        private ForgeConfigSpec spec;

        private ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator, String comment) {
            this.path = path;
            this.defaultValue = Objects.requireNonNull(defaultValue, "default value");
            this.validator = validator;
            this.comment = comment;
            if (!validator.test(defaultValue)) {
                throw new IllegalArgumentException("Default of " + pathString() + " fails its own validation: " + defaultValue);
            }
        }

        /** The value from the loaded file; the default until the spec is loaded. */
        public T get() {
            CommentedConfig data = spec == null ? null : spec.data;
            Object raw = data == null ? null : data.get(path);
            // The config is read again on every call, whereas Forge caches the value until the
            // config reloads.
            return raw == null ? defaultValue : convert(raw);
        }

        /** Sets the value in memory; the spec's {@code save()} writes it to the file. */
        public void set(T value) {
            CommentedConfig data = spec == null ? null : spec.data;
            if (data == null) {
                throw new IllegalStateException("Cannot set " + pathString() + " before the config is loaded");
            }
            data.set(path, value);
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        private String pathString() {
            return String.join(".", path);
        }

        /** Puts back the default for a missing or invalid value (for a list, drops the invalid elements). */
        private boolean correct(CommentedConfig config, boolean log) {
            Object raw = config.get(path);
            if (raw != null && validator.test(raw)) {
                return false;
            }
            Object fixed = defaultValue;
            if (elementValidator != null && raw instanceof List<?> list) {
                fixed = new ArrayList<>(list.stream().filter(elementValidator).toList());
            }
            if (log && raw == null) {
                LOGGER.warn("Missing key {} was corrected to its default, {}", pathString(), fixed);
            } else if (log && fixed == defaultValue) {
                LOGGER.warn("Incorrect key {} was corrected from {} to its default, {}", pathString(), raw, fixed);
            } else if (log) {
                LOGGER.warn("Incorrect key {} was corrected from {} to {}", pathString(), raw, fixed);
            }
            for (int i = 1; i < path.size(); i++) {
                Object section = config.get(path.subList(0, i));
                if (section != null && !(section instanceof Config)) {
                    LOGGER.warn("Incorrect key {} was not a section and was removed", String.join(".", path.subList(0, i)));
                    config.remove(path.subList(0, i));
                }
            }
            config.set(path, fixed);
            return true;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        private BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, o -> o instanceof Boolean, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private IntValue(List<String> path, int defaultValue, Predicate<Object> validator, String comment) {
            super(path, defaultValue, validator, comment);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private DoubleValue(List<String> path, double defaultValue, Predicate<Object> validator, String comment) {
            super(path, defaultValue, validator, comment);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
