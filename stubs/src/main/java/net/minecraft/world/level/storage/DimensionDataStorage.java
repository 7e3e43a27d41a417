// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: a level's saved data, one per type.
package net.minecraft.world.level.storage;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new HashMap<>();
    private final Path dataFolder;

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** The stored data of this type, made empty on first use. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type.id(), id -> type.constructor().get());
    }
}
