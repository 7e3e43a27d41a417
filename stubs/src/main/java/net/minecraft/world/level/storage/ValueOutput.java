// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueOutput: writes an object's saved fields into a map.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValueOutput {
    private final Map<String, Object> values;

    public ValueOutput(Map<String, Object> values) {
        this.values = values;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** Keeps the value as is; the codec is what a file writer encodes it with. */
    public <T> void store(String key, Codec<T> codec, T value) {
        values.put(key, value);
    }

    public ValueOutput child(String key) {
        Map<String, Object> child = new LinkedHashMap<>();
        values.put(key, child);
        return new ValueOutput(child);
    }
}
