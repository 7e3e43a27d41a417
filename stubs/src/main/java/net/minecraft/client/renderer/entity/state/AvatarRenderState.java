// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.AvatarRenderState: the render state of a player.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState extends EntityRenderState {
    public PlayerSkin skin;
}
