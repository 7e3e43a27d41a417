// Stand-in for FML's net.neoforged.fml.ModList: the ids of the loaded mods.
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    // Filled by the launcher as it loads mods.
    private final Set<String> modIds = ConcurrentHashMap.newKeySet();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }

    public void add(String modId) {
        modIds.add(modId);
    }
}
