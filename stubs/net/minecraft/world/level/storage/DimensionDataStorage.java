// Stand-in for Minecraft's DimensionDataStorage (not served here): a level's SavedData by file
// name, loaded from what the last run saved.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, CompoundTag> files;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Map<String, CompoundTag> files) {
        this.files = files;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> files.containsKey(n)
                ? factory.deserializer().apply(files.get(n), null) : factory.constructor().get());
    }

    /** Writes every changed SavedData into its tag, as a world save does, and returns all files. */
    public Map<String, CompoundTag> save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) files.put(name, data.save(new CompoundTag(), null));
        });
        return files;
    }
}
