// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the player this client controls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.PlayerSkin;

public class LocalPlayer extends AbstractClientPlayer {
    public ClientInput input = new ClientInput();

    public LocalPlayer(ClientLevel level, PlayerSkin skin) {
        super(level, skin);
    }

    @Override
    public ClientLevel level() {
        return (ClientLevel) super.level();
    }

    /** The game mode the server's player list tells this client. */
    @Override
    public boolean isSpectator() {
        var connection = Minecraft.getInstance().getConnection();
        return connection != null && connection.serverPlayer.isSpectator();
    }

    /** The respawn command, sent to this client's player on the server. */
    public void respawn() {
        Minecraft.getInstance().getConnection().serverPlayer.connection.handleRespawn();
    }

    /** Shown on this client only. */
    @Override
    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.addChat(message);
    }

    @Override
    public void sendOverlayMessage(Component message) {
        Minecraft.getInstance().gui.setOverlayMessage(message);
    }

    /** Heard on this client only. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        level().playLocalSound(getX(), getY(), getZ(), sound, SoundSource.PLAYERS, volume, pitch, false);
    }
}
