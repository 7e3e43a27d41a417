/*
 * Draws the wooden post model for a chomp post block entity, lowered according to the POUNDS value
 * in its block state and scaled from model units down to blocks.
 */
package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.torrivio.retro64plus.enemies.ChompPostBlock;
import com.torrivio.retro64plus.enemies.ChompPostBlockEntity;
import com.torrivio.retro64plus.sm64.RomModels;
import com.torrivio.retro64plus.sm64.Units;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;

public class ChompPostRenderer extends ModBlockEntityRenderer<ChompPostBlockEntity> {

    private static final float POST_SCALE = 0.5f;

    public ChompPostRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void draw(ChompPostBlockEntity post, float partialTick, PoseStack poseStack, Draw buffers, int light, int overlay) {
        RomModels.Model model = RomModelRenderer.model(RomModels.Kind.WOODEN_POST);
        if (model == null) return;

        // Sink the post by the pounds it has taken.
        int pounds = post.getBlockState().hasProperty(ChompPostBlock.POUNDS)
                ? post.getBlockState().getValue(ChompPostBlock.POUNDS) : 0;
        poseStack.pushPose();
        // Centre the model in the block and place it relative to the height that
        // ChompPostBlock.top gives for this pound count.
        poseStack.translate(0.5, ChompPostBlock.top(pounds) - 1.8636363636363635, 0.5);
        float scale = POST_SCALE / Units.PER_BLOCK;
        poseStack.scale(scale, scale, scale);
        RomModelRenderer.render(model, null, 0f, 0, poseStack, buffers, light, overlay, 1f);
        poseStack.popPose();
    }

    @Override
    protected boolean drawsOffScreen() { return true; }

    public AABB getRenderBoundingBox(ChompPostBlockEntity post) {
        // The render box is the block plus one block above it, two blocks tall in all.
        return new AABB(post.getBlockPos()).expandTowards(0, 1, 0);
    }
}
