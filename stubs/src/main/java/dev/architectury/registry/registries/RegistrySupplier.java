// Stand-in for Architectury's RegistrySupplier: hands out a registered object.
package dev.architectury.registry.registries;

import java.util.function.Supplier;

public final class RegistrySupplier<T> implements Supplier<T> {
    private final T value;

    RegistrySupplier(T value) { this.value = value; }

    @Override public T get() { return value; }
}
