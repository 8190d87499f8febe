// Stand-in for Minecraft's GameRules: a level's integer rules, each read as its default until set.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    private final Map<Key<IntegerValue>, IntegerValue> rules = new HashMap<>();

    public record Key<T>(String id, int defaultValue) {}

    public static class IntegerValue {
        private int value;

        IntegerValue(int value) { this.value = value; }

        public int get() { return value; }

        public void set(int value) { this.value = value; }
    }

    public IntegerValue getRule(Key<IntegerValue> key) { return rules.computeIfAbsent(key, k -> new IntegerValue(k.defaultValue())); }

    public int getInt(Key<IntegerValue> key) { return getRule(key).get(); }
}
