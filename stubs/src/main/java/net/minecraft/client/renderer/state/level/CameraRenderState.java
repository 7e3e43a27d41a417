// Stand-in for Minecraft's net.minecraft.client.renderer.state.level.CameraRenderState: the camera as seen by a frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class CameraRenderState {
    public Vec3 pos = new Vec3(0, 0, 0);
    public final Quaternionf orientation = new Quaternionf();
}
