// Stand-in for Minecraft's net.minecraft.client.renderer.feature.ModelFeatureRenderer: here only its block-breaking overlay type.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

public class ModelFeatureRenderer {
    /** The break progress (0-9) to overlay on a block being mined. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {}
}
