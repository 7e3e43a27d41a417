package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.torrivio.retro64plus.coins.CoinEntity;
import com.torrivio.retro64plus.sm64.LibSM64;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

// A billboarded spinning coin, drawn with the ROM's coin art when available, the bundled art otherwise.
public final class CoinRenderer extends ModEntityRenderer<CoinEntity> {

    /**
     * Side length of the drawn square.
     */
    private static final float SIZE = 0.58181816f;
    /**
     * Vertex tint, 255, 220, 0, multiplied with the coin texture.
     */
    private static final int RED = 255;
    private static final int GREEN = 220;
    private static final int BLUE = 0;

    // Set once the renderer has started loading the ROM itself.
    private static boolean triedRom;

    public CoinRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.15f;
        this.shadowStrength = 0.6f;
    }

    // Coins are drawn brighter than the surrounding block light.
    @Override
    protected int getBlockLightLevel(CoinEntity coin, BlockPos pos) {
        // Example: block light 10 becomes 15. The result is always within 0 to 15.
        return Mth.clamp(super.getBlockLightLevel(coin, pos) + 7, 0, 15);
    }

    @Override
    protected void draw(CoinEntity coin, float partialTick, PoseStack poseStack, Draw buffers, int light) {
        // Starts loading the library if nothing has yet, so ROM art can appear without Mario being
        // used.
        if (!triedRom && LibSM64.status() == LibSM64.Status.NOT_STARTED) {
            triedRom = true;
            Retro64PlusClient.loadQuietly();
        }
        // Blink during the last 60 ticks before despawning.
        if (coin.level().getGameTime() >= coin.despawnAt() - CoinEntity.BLINK_TICKS && (coin.tickCount & 1) == 0) return;

        // Cycle through the four spin frames.
        int frame = (int) ((coin.tickCount + partialTick) * 1.5f / 2.0f) & 3;
        // 0.75 frames per tick, wrapped to four: tick 8 gives frame 2, u from 0.25 to 0.375.
        float u0 = frame * 32.0f / CoinArt.WIDTH;
        float u1 = (frame + 1) * 32.0f / CoinArt.WIDTH;
        // The spin frames fill only the top half, so v runs from 0 to 0.5.
        float v1 = CoinArt.GLYPH_Y / (float) CoinArt.HEIGHT;

        poseStack.pushPose();
        poseStack.translate(0, 0.2509091f, 0); // lift the sprite off the ground
        poseStack.rotate(ClientCompat.cameraRotation()); // face the camera
        poseStack.scale(SIZE, SIZE, SIZE);
        // No culling, so the quad stays visible from either side.
        VertexConsumer out = buffers.getBuffer(ModRenderTypes.entityCutoutNoCull(CoinArt.texture()));
        PoseStack.Pose pose = poseStack.last();
        vertex(out, pose, -0.5f, -0.5f, u0, v1, light);
        vertex(out, pose, 0.5f, -0.5f, u1, v1, light);
        vertex(out, pose, 0.5f, 0.5f, u1, 0, light);
        vertex(out, pose, -0.5f, 0.5f, u0, 0, light);
        poseStack.popPose();
    }

    private static void vertex(VertexConsumer out, PoseStack.Pose pose, float x, float y, float u, float v, int light) {
        out.addVertex(pose, x, y, 0).setColor(RED, GREEN, BLUE, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, 0, 1, 0);
    }
}
