// Stand-in for Minecraft's Registry: maps ResourceLocation ids to objects and back, with holders.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    private final ResourceLocation defaultId;
    private String boot;

    public Registry(ResourceKey<? extends Registry<T>> key) { this(key, null, null); }

    // boot: class whose static initializer registers the vanilla entries (loaded on first lookup); defaultId: what get() falls back to.
    public Registry(ResourceKey<? extends Registry<T>> key, String boot, ResourceLocation defaultId) {
        this.key = key;
        this.boot = boot;
        this.defaultId = defaultId;
        if (BuiltInRegistries.REGISTRY != null) BuiltInRegistries.REGISTRY.register(key.location(), this);
    }

    private Map<ResourceLocation, Holder.Reference<T>> entries() {
        if (boot != null) {
            String b = boot;
            boot = null;
            try { Class.forName(b); } catch (ClassNotFoundException ignored) {}
        }
        return byId;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public Holder.Reference<T> register(ResourceLocation id, T value) {
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        // A duplicate id quietly replaces the earlier entry here, while Minecraft's registry
        // throws on a duplicate key or once frozen.
        Holder.Reference<T> old = byId.put(id, ref);
        if (old != null) ids.remove(old.value());
        ids.put(value, id);
        return ref;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = entries().get(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.value();
    }

    /**
     * An unregistered value gives null even with a default id, while Minecraft's defaulted
     * registry returns the default key.
     */
    public ResourceLocation getKey(T value) { entries(); return ids.get(value); }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(entries().get(id)); }

    public Stream<Holder.Reference<T>> holders() { return List.copyOf(entries().values()).stream(); }

    public boolean containsKey(ResourceLocation id) { return entries().containsKey(id); }

    @Override public Iterator<T> iterator() { return holders().map(Holder::value).iterator(); }
}
