// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer: a player as the client sees it, with its skin.
package net.minecraft.client.player;

import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player implements ClientAvatarEntity {
    private final PlayerSkin skin;

    protected AbstractClientPlayer(ClientLevel level, PlayerSkin skin) {
        super(level);
        this.skin = skin;
    }

    @Override
    public PlayerSkin getSkin() {
        return skin;
    }
}
