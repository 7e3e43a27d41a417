// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: a level's saved data, one per type, kept as JSON files.
package net.minecraft.world.level.storage;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new HashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();
    private final Path dataFolder;

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    private Path file(Identifier id) {
        // Files are JSON named by the id's path, where the game writes compressed NBT .dat files.
        return dataFolder.resolve(id.getPath() + ".json");
    }

    /** The stored data of this type: read from its file on first use, else made empty. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        types.put(type.id(), type);
        return (T) cache.computeIfAbsent(type.id(), id -> {
            Path file = file(id);
            if (!Files.isRegularFile(file)) return type.constructor().get();
            try {
                // Read without the data fixer the type names, which the game applies on load.
                return type.codec().fromJson(JsonParser.parseString(Files.readString(file)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes every changed data through its codec. */
    public void saveAndJoin() {
        cache.forEach((id, data) -> {
            if (!data.isDirty()) return;
            try {
                Files.createDirectories(dataFolder);
                Files.writeString(file(id), write(types.get(id), data));
                data.setDirty(false);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends SavedData> String write(SavedDataType<T> type, SavedData data) {
        return type.codec().toJson((T) data).toString();
    }
}
