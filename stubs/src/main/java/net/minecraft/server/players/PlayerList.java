// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the players on the server, joining and leaving.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerList {
    private static final Logger LOGGER = LoggerFactory.getLogger("PlayerList");
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** The live list; joining adds to it and leaving removes from it. */
    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** Puts a connected player into its level and the list. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().addFreshEntity(player);
    }

    /** A new player in the dead one's place, at the overworld's spawn point: same id, UUID, game mode and connection. */
    public ServerPlayer respawn(ServerPlayer dead) {
        remove(dead);
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level);
        player.setId(dead.getId());
        player.setUUID(dead.getUUID());
        player.setGameMode(dead.gameMode.getGameModeForPlayer());
        player.connection = dead.connection;
        BlockPos spawn = level.getSharedSpawnPos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        placeNewPlayer(player);
        return player;
    }

    /** Takes a leaving player out of the list and its level. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.discard();
    }

    /** A chat line to every player, and to the server console. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        LOGGER.info("[chat] {}", message.getString());
        for (ServerPlayer player : players) {
            if (overlay) player.sendOverlayMessage(message);
            else player.sendSystemMessage(message);
        }
    }
}
