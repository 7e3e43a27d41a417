// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: holds the levels, the player list, the game rules and the tick count.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.scores.Scoreboard;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final Scoreboard scoreboard = new Scoreboard();
    private final RegistryAccess registryAccess;
    protected Thread serverThread = Thread.currentThread();
    protected int tickCount;

    /** Makes one level per dimension; the first is the overworld, whose data sits in the world folder's "data". */
    public MinecraftServer(Path worldFolder, RegistryAccess registryAccess, long seed, List<ResourceKey<Level>> dimensions) {
        this.registryAccess = registryAccess;
        for (ResourceKey<Level> dimension : dimensions) {
            Path folder = levels.isEmpty() ? worldFolder
                    : worldFolder.resolve("dimensions").resolve(dimension.identifier().toString().replace(':', '/'));
            levels.put(dimension, new ServerLevel(this, dimension, seed, folder.resolve("data")));
        }
    }

    /** One server tick: the count, then every level (entities, players among them); autosaves every 6000. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
        if (tickCount % 6000 == 0) saveEverything(true, false, false);
    }

    /** Writes each level's saved data. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        if (!suppressLogs) LOGGER.info("Saving the game");
        // Only each level's saved data is written here, and flush and force are ignored;
        // Minecraft's server also saves players and chunks and passes both flags on.
        for (ServerLevel level : levels.values()) level.getDataStorage().saveAndJoin();
        return true;
    }

    public void stopServer() {
        LOGGER.info("Stopping server");
        saveEverything(false, true, true);
    }

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        // The first level made stands for the overworld here, whatever its key; Minecraft looks up
        // the overworld key instead.
        return levels.values().iterator().next();
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }
}
