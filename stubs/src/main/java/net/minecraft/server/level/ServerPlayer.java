// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server, with its game mode, connection and messages.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    /** Chat and action-bar lines sent to this player, oldest first, for the client side to show. */
    public final List<Component> systemMessages = new ArrayList<>();
    public final List<Component> overlayMessages = new ArrayList<>();
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public boolean setGameMode(GameType gameMode) {
        return this.gameMode.changeGameModeForPlayer(gameMode);
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    /** Adventure and spectator players may not change blocks. */
    public boolean blockActionRestricted(Level level, BlockPos pos, GameType gameType) {
        return gameType.isBlockPlacingRestricted();
    }

    /** The level's loop ticks the player each server tick, as it does every entity. */
    @Override
    public void tick() {
        super.tick();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    /** The player's client moves it (the server checks its moves): no movement of its own here. */
    @Override
    public void aiStep() {
    }

    @Override
    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
    }

    @Override
    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }
}
