// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: the local player's game mode.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Spectators cannot be hurt. */
    public boolean canHurtPlayer() {
        return minecraft.player != null && !minecraft.player.isSpectator();
    }
}
