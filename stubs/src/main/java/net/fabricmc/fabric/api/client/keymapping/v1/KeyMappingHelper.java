// Stand-in for Fabric API's net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    /** Mod keys, in registration order; the game adds them to its options' key list. */
    public static final List<KeyMapping> KEYS = new CopyOnWriteArrayList<>();

    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping key) {
        if (KEYS.contains(key)) {
            throw new IllegalArgumentException("Key mapping already registered: " + key);
        }
        KEYS.add(key);
        return key;
    }
}
