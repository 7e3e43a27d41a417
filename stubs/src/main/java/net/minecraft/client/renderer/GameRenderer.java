// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: owns the camera and the main frame buffer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);

    public Camera mainCamera() {
        return mainCamera;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }
}
