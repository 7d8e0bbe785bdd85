// Stand-in for NeoForge's config spec (not served). As NeoForge does, a registered spec is read from
// its TOML file with night-config: a missing file is written with the defaults, and a missing key or
// a value of the wrong type or outside its range gets its default.
package net.neoforged.neoforge.common;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public void load(Path file) {
        try (CommentedFileConfig toml = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().build()) {
            toml.load();
            for (ConfigValue<?> value : values) {
                value.read(toml.get(value.key));
                toml.set(value.key, value.value);
                toml.setComment(value.key, value.comment);
            }
            toml.save();
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(key, defaultValue));
        }

        public ConfigValue<String> define(String key, String defaultValue) {
            return add(new ConfigValue<>(key, defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(key, defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ((ConfigValue<?>) value).comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        private final String key;
        private final T defaultValue;
        private String comment;
        private T value;

        ConfigValue(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        boolean accepts(Object read) {
            return defaultValue.getClass().isInstance(read);
        }

        @SuppressWarnings("unchecked")
        private void read(Object read) {
            value = accepts(read) ? (T) read : defaultValue;
        }

        /**
         * Before load() this returns null, where NeoForge's ConfigValue.get throws
         * IllegalStateException while the config is not loaded.
         */
        public T get() {
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String key, boolean defaultValue) {
            super(key, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(String key, int defaultValue, int min, int max) {
            super(key, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accepts(Object read) {
            return read instanceof Integer i && i >= min && i <= max;
        }
    }
}
