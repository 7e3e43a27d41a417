/*
 * Draws a power star entity only for the local player whose UUID equals the star's owner, on top
 * of the base renderer's frustum test. When the ROM star model is loaded it is rendered
 * fullbright, spinning about the vertical axis and bobbing, scaled from SM64 units to blocks.
 * Otherwise a fullbright quad cut from the coin art is turned to face the camera, with the same
 * bob.
 */
package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.torrivio.retro64plus.sm64.RomModels;
import com.torrivio.retro64plus.sm64.Units;
import com.torrivio.retro64plus.stars.PowerStarEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

/** Draws a power star, spinning and bobbing in place. */
public final class PowerStarRenderer extends ModEntityRenderer<PowerStarEntity> {
    /**
     * Edge length in blocks of the fallback quad, whose corners sit at plus or minus 0.5 before
     * this scale.
     */
    private static final float SIZE = 0.90F;
    /**
     * Scale applied to the ROM model after its units are converted to blocks.
     */
    private static final float MODEL_SCALE = 0.75F;

    public PowerStarRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A star casts no shadow.
        shadowRadius = 0.0F;
    }

    @Override
    public boolean shouldRender(PowerStarEntity entity, Frustum frustum, double x, double y, double z, float partialTick) {
        // Both checks must pass, so an owned star outside the frustum is still culled.
        return visible(entity, frustum, super.shouldRender(entity, frustum, x, y, z, partialTick));
    }

    /** Only its owner sees a star (see {@link PowerStarEntity}). */
    private static boolean visible(PowerStarEntity entity, Frustum frustum, boolean inFrustum) {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player yet, no star is drawn.
        return player != null && player.getUUID().equals(entity.owner()) && inFrustum;
    }

    @Override
    protected void draw(PowerStarEntity entity, float partialTick, PoseStack matrices, Draw buffers, int light) {
        float t = entity.tickCount + partialTick;
        // Prefer the ROM star model, spinning about the vertical axis.
        RomModels.Model star = RomModelRenderer.model(RomModels.Kind.STAR);
        if (star != null) {
            matrices.pushPose();
            // Centred at half the bounding box height, bobbing 0.08 blocks up and down; sin(t *
            // 0.12) repeats about every 52 ticks.
            matrices.translate(0.0F, entity.getBbHeight() / 2.0F + 0.08F * Mth.sin(t * 0.12F), 0.0F);
            // 11.25 degrees per 30 Hz frame, 1.5 frames per tick
            matrices.rotate(Axis.YP.rotationDegrees(t * 1.5F * 11.25F));
            // Divides by the units per block, so the model ends up MODEL_SCALE blocks per block of
            // ROM size.
            float scale = MODEL_SCALE / Units.PER_BLOCK;
            matrices.scale(scale, scale, scale);
            RomModelRenderer.render(star, null, 0.0F, 0, matrices, buffers, 0xF000F0,
                    OverlayTexture.NO_OVERLAY, 1.0F);
            matrices.popPose();
            return;
        }
        // Fallback: a camera-facing billboard cut from the coin art.
        float u0 = 0.75F;
        // The cut spans 0.0625 of the texture width and 0.25 of its height.
        float u1 = 0.8125F;
        float v0 = 0.5F;
        float v1 = 0.75F;

        matrices.pushPose();
        matrices.translate(0.0F, entity.getBbHeight() / 2.0F + 0.08F * Mth.sin(t * 0.12F), 0.0F);
        // Turned to face the camera before scaling, so the quad stays flat to the view.
        matrices.rotate(ClientCompat.cameraRotation());
        matrices.scale(SIZE, SIZE, SIZE);
        VertexConsumer out = buffers.getBuffer(ModRenderTypes.entityCutoutNoCull(CoinArt.texture()));
        PoseStack.Pose pose = matrices.last();
        int glow = 0xF000F0; // fullbright
        // v1 goes on the bottom corners because texture v grows downward.
        vertex(out, pose, -0.5F, -0.5F, u0, v1, glow);
        vertex(out, pose, 0.5F, -0.5F, u1, v1, glow);
        vertex(out, pose, 0.5F, 0.5F, u1, v0, glow);
        vertex(out, pose, -0.5F, 0.5F, u0, v0, glow);
        matrices.popPose();
    }

    private static void vertex(VertexConsumer out, PoseStack.Pose pose, float x, float y, float u, float v, int light) {
        out.addVertex(pose, x, y, 0.0F)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

}
