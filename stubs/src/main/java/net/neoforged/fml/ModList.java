// Stand-in for FML's net.neoforged.fml.ModList: the loaded mods: their ids and containers.
package net.neoforged.fml;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    // Filled by the launcher as it loads mods.
    private final Set<String> modIds = ConcurrentHashMap.newKeySet();
    private final Map<String, ModContainer> containers = new ConcurrentHashMap<>();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }

    /**
     * Not in FML's public ModList; here an id added alone counts as loaded yet has no container.
     */
    public void add(String modId) {
        modIds.add(modId);
    }

    public void add(ModContainer container) {
        add(container.getModId());
        containers.put(container.getModId(), container);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }
}
