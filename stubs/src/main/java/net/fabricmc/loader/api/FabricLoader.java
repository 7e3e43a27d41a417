// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: mod list, game dir, dev flag.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    // Set by the launcher; the defaults are what Fabric uses without launch arguments.
    private final Set<String> mods = ConcurrentHashMap.newKeySet();
    private Path gameDir = Path.of(".").toAbsolutePath().normalize();
    private boolean development = Boolean.getBoolean("fabric.development");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    public boolean isDevelopmentEnvironment() {
        return development;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public void addMod(String id) {
        mods.add(id);
    }

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
    }

    public void setDevelopmentEnvironment(boolean development) {
        this.development = development;
    }
}
