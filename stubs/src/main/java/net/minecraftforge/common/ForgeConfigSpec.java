// Stand-in for Forge's ForgeConfigSpec, loading its TOML file with night-config as Forge does.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** Reads the file, writing it with the defaults and comments when missing, and corrects each value into its spec. */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig fileConfig = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        fileConfig.load();
        boolean changed = !Files.exists(file);
        // Only the keys of this spec are set and commented here, and other keys in the file are
        // kept, where Forge's correction removes entries that the spec does not define.
        for (ConfigValue<?> value : values) {
            changed |= value.correct(fileConfig);
        }
        if (changed) {
            fileConfig.save();
        }
        config = fileConfig;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, comment));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, comment + "\nRange: " + min + " ~ " + max, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T built = consumer.apply(this);
            ForgeConfigSpec spec = new ForgeConfigSpec(values);
            values.forEach(value -> value.spec = spec);
            return Pair.of(built, spec);
        }
    }

    public abstract static class ConfigValue<T> {
        private ForgeConfigSpec spec;
        private final String path;
        protected final T defaultValue;
        private final String comment;

        ConfigValue(String path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        public T get() {
            if (spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded");
            }
            // This stub reads the loaded config on every call, where Forge caches the value after
            // the first read until it is set or the config reloads.
            return spec.config.get(path);
        }

        public void set(T value) {
            spec.config.set(path, value);
        }

        /** The value to keep for what the file holds. */
        abstract T correct(Object raw);

        boolean correct(CommentedConfig config) {
            Object raw = config.get(path);
            T fixed = correct(raw);
            String text = " " + comment.replace("\n", "\n ");
            boolean changed = !fixed.equals(raw) || !text.equals(config.getComment(path));
            config.set(path, fixed);
            config.setComment(path, text);
            return changed;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }

        @Override
        Boolean correct(Object raw) {
            return raw instanceof Boolean value ? value : defaultValue;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer correct(Object raw) {
            return raw instanceof Number number ? (int) Math.max(min, Math.min(max, number.longValue())) : defaultValue;
        }
    }
}
