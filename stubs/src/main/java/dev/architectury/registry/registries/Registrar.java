// Stand-in for Architectury's Registrar: a registry mapping ids to objects, both ways, iterable in registration order.
package dev.architectury.registry.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class Registrar<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public <E extends T> RegistrySupplier<E> register(ResourceLocation id, Supplier<E> supplier) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        // This stub calls the supplier and registers at once, whereas Architectury registers
        // later, during the platform's registry event.
        E value = supplier.get();
        byId.put(id, value);
        ids.put(value, id);
        return new RegistrySupplier<>(value);
    }

    public T get(ResourceLocation id) { return byId.get(id); }

    public ResourceLocation getId(T value) { return ids.get(value); }

    @Override public java.util.Iterator<T> iterator() { return byId.values().iterator(); }
}
