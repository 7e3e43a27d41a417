/*
 * Draws a gallery of every ROM model kind on a blue background, five columns across and two rows
 * down, with each name printed under its cell. The tick counter plus the partial tick forms a
 * smooth clock that spins each model around Y and plays its first animation, if it has one. A kind
 * with no loaded model shows only its name.
 */
package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.torrivio.retro64plus.sm64.RomModels;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;

import org.joml.Matrix3f;
import org.joml.Quaternionf;

final class ModelViewerScreen extends ModScreen {
    /**
     * Model units that fill one cell before the per-kind fit factor is applied.
     */
    private static final float UNITS = 150f;

    private int ticks;

    ModelViewerScreen() {
        super(Component.literal("ROM models"));
    }

    @Override
    public void tick() {
        ticks++;
    }

    @Override
    protected void drawOver(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xFF3A6EA5);
        RomModels.Kind[] kinds = RomModels.Kind.values();
        int columns = 5;
        float time = ticks + partialTick;
        // The cell is the smaller of the column width and half the height, shrunk to 55%; at 500
        // by 300 that is min(100, 150) * 0.55 = 55.
        float cell = Math.min(width / (float) columns, height / 2f) * 0.55f;

        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        for (int i = 0; i < kinds.length; i++) {
            RomModels.Model model = RomModelRenderer.model(kinds[i]);
            float cx = (i % columns + 0.5f) * width / columns;
            float cy = (i / columns + 0.5f) * height / 2f;
            GuiDraw.centered(graphics, font, Component.literal(kinds[i].name().toLowerCase()), (int) cx,
                    (int) (cy + cell * 0.7f), 0xFFFFFFFF);
            if (model == null) continue;
            PoseStack pose = new PoseStack();
            pose.pushPose();
            pose.translate(cx, cy, 200f);
            float scale = cell / UNITS * fit(kinds[i]);
            // The Y scale is negated because GUI y grows downward while model y grows up.
            pose.scale(scale, -scale, scale);
            Quaternionf turn = new Quaternionf().rotateX((float) Math.toRadians(15))
                    .rotateY((float) Math.toRadians(30 + time * 3f));
            pose.rotate(turn);
            RomModels.Animation animation = model.animations().isEmpty() ? null : model.animations().get(0);
            RomModelRenderer.render(model, animation, time * 1.5f, 0, pose,
                    Draw.of(buffers), 0xF000F0, OverlayTexture.NO_OVERLAY, 1f,
                    new Matrix3f().set(turn));
            // Flushes this model's vertices before the next model's pose is built.
            buffers.endBatch();
            pose.popPose();
        }
    }

    /**
     * Multiplier on the cell scale for each kind; any kind not listed gets 1.3.
     */
    private static float fit(RomModels.Kind kind) {
        return switch (kind) {
            case BOBOMB, STAR, KOOPA_SHELL -> 0.9f;
            case CHAIN_CHOMP -> 0.4f;
            case WOODEN_POST -> 0.3f;
            default -> 1.3f;
        };
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
