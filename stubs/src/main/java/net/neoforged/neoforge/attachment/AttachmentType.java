// Stand-in for NeoForge's AttachmentType: default-value factory of per-entity data, kept on death if asked.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public final class AttachmentType<T> {
    private final Supplier<T> factory;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> b) { factory = b.factory; copyOnDeath = b.copyOnDeath; }

    public static <S extends INBTSerializable<?>> Builder<S> serializable(Supplier<S> factory) { return new Builder<>(factory); }

    public T create() { return factory.get(); }

    public boolean copyOnDeath() { return copyOnDeath; }

    // A copy for a new entity (respawn): serializable values go through NBT, as NeoForge copies them.
    @SuppressWarnings("unchecked")
    public T copy(T value) {
        T copy = create();
        ((INBTSerializable<Tag>) copy).deserializeNBT(null, ((INBTSerializable<Tag>) value).serializeNBT(null));
        return copy;
    }

    public static class Builder<T> {
        private final Supplier<T> factory;
        private boolean copyOnDeath;

        private Builder(Supplier<T> factory) { this.factory = factory; }

        public Builder<T> copyOnDeath() { copyOnDeath = true; return this; }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
