// Stand-in for Minecraft's DimensionDataStorage: a level's named SavedData, loaded from the saved tags on first use; save() writes the changed ones.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> loaded = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) loaded.computeIfAbsent(name, n -> saved.containsKey(n) ? factory.deserializer().apply(saved.get(n), null) : factory.constructor().get());
    }

    /**
     * Tags stay in memory here, while Minecraft writes them to files.
     */
    public void save() {
        loaded.forEach((name, data) -> {
            if (!data.isDirty()) return;
            saved.put(name, data.save(new CompoundTag(), null));
            data.setDirty(false);
        });
    }
}
