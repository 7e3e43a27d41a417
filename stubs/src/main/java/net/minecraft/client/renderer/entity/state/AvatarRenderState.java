// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.AvatarRenderState: the render state of a player.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends EntityRenderState {
}
