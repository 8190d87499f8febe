// Stand-in for Minecraft's DataComponentMap: typed component values of an item or stack.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.Map;

public class DataComponentMap {
    private final Map<DataComponentType<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) values.get(type); }

    /**
     * Mutable here, while Minecraft's DataComponentMap is read-only and set lives on patched maps.
     */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) { return (T) values.put(type, value); }

    public void setAll(DataComponentMap other) { values.putAll(other.values); }

    @Override public boolean equals(Object o) { return o instanceof DataComponentMap m && values.equals(m.values); }

    @Override public int hashCode() { return values.hashCode(); }
}
