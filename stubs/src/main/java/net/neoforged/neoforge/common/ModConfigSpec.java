// Stand-in for NeoForge's ModConfigSpec: typed config values with defaults, ranges and comments, keyed "section.key".
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    public final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) { this.values = Collections.unmodifiableMap(values); }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String comment = "";

        public Builder push(String name) { path.add(name); return this; }

        public Builder pop() { path.remove(path.size() - 1); return this; }

        public Builder comment(String comment) { this.comment = comment; return this; }

        public BooleanValue define(String key, boolean def) { return add(new BooleanValue(path(key), comment, def)); }

        public IntValue defineInRange(String key, int def, int min, int max) { return add(new IntValue(path(key), comment, def, min, max)); }

        public DoubleValue defineInRange(String key, double def, double min, double max) { return add(new DoubleValue(path(key), comment, def, min, max)); }

        public ModConfigSpec build() { return new ModConfigSpec(values); }

        private String path(String key) { return path.isEmpty() ? key : String.join(".", path) + "." + key; }

        private <V extends ConfigValue<?>> V add(V v) {
            values.put(v.path, v);
            comment = "";
            return v;
        }
    }

    public static class ConfigValue<T extends Comparable<T>> implements Supplier<T> {
        public final String path, comment;
        private final T def, min, max;
        private T value;

        ConfigValue(String path, String comment, T def, T min, T max) {
            this.path = path; this.comment = comment; this.def = def; this.min = min; this.max = max; this.value = def;
        }

        /**
         * Keeps the value in a field that changes only through load or set, whereas NeoForge reads
         * it from the config that the loader fills from the mod's TOML file.
         */
        public T get() { return value; }

        public void set(T v) { value = v; }

        // Reads a TOML value; a malformed or out-of-range one is corrected to the default, as NeoForge does.
        @SuppressWarnings("unchecked")
        public void load(String raw) {
            String s = raw.trim();
            Object v;
            try {
                v = def instanceof Boolean ? (s.equals("true") || s.equals("false") ? Boolean.valueOf(s) : def)
                        : def instanceof Integer ? (Object) Integer.valueOf(s) : Double.valueOf(s);
            } catch (NumberFormatException e) {
                v = def;
            }
            T t = (T) v;
            value = min != null && (t.compareTo(min) < 0 || t.compareTo(max) > 0) ? def : t;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String comment, boolean def) { super(path, comment, def, null, null); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, String comment, int def, int min, int max) { super(path, comment, def, min, max); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, String comment, double def, double min, double max) { super(path, comment, def, min, max); }
    }
}
