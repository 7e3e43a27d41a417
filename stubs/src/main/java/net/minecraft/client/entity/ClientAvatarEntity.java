// Stand-in for Minecraft's net.minecraft.client.entity.ClientAvatarEntity: a player-shaped entity the client draws with a skin.
package net.minecraft.client.entity;

import net.minecraft.world.entity.player.PlayerSkin;

public interface ClientAvatarEntity {
    PlayerSkin getSkin();
}
