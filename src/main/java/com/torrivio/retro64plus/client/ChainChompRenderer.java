/*
 * Draws a chain chomp through the shared enemy renderer, then strings five link models from the
 * top of its post to a point in front of the chomp. The chain only appears while the chomp reports
 * a post that is still a chomp post block, and it sags more as the chomp gets closer.
 */
package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.torrivio.retro64plus.enemies.ChainChompEntity;
import com.torrivio.retro64plus.enemies.ChompPostBlock;
import com.torrivio.retro64plus.sm64.RomModels;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// Draws the chomp and the sagging chain back to its post.
public class ChainChompRenderer extends Sm64EnemyRenderer<ChainChompEntity> {

    private static final int LINKS = 5;

    public ChainChompRenderer(EntityRendererProvider.Context context) {
        super(context, RomModels.Kind.CHAIN_CHOMP, 1.0f, 1.2f);
    }

    @Override
    protected void draw(ChainChompEntity chomp, float partialTick, PoseStack poseStack, Draw buffers, int light) {
        super.draw(chomp, partialTick, poseStack, buffers, light);
        chomp.post().ifPresent(post -> renderChain(chomp, post, partialTick, poseStack, buffers, light));
    }

    private void renderChain(ChainChompEntity chomp, BlockPos post, float partialTick, PoseStack poseStack,
            Draw buffers, int light) {
        RomModels.Model link = RomModelRenderer.model(RomModels.Kind.CHAIN_LINK);
        BlockState state = chomp.level().getBlockState(post);
        // Stop if the link model isn't loaded or the block is no longer a chomp post, since POUNDS
        // is read from that state next.
        if (!(link != null && state.getBlock() instanceof ChompPostBlock)) {
            return;
        }

        Vec3 chompPos = chomp.getPosition(partialTick);
        Vec3 from = new Vec3(post.getX() + 0.5, post.getY() + ChompPostBlock.top(state.getValue(ChompPostBlock.POUNDS)) - 0.2,
                post.getZ() + 0.5);
        double facing = Math.toRadians(chomp.yaw(partialTick));
        // Chain end: 0.9 blocks ahead along the chomp's yaw (yaw 0 gives x 0, z -0.9), at a fixed
        // height above it.
        Vec3 to = chompPos.add(Math.sin(facing) * 0.9, 1.1272727272727274, -Math.cos(facing) * 0.9);

        // The chain sags more the closer the chomp is to its post.
        double length = from.distanceTo(to);
        // Falls from 0.9 at zero length to 0.10 at the constant length and beyond; half that
        // length gives 0.10 + 0.8 * 0.5 = 0.5.
        double sag = 0.10 + 0.8 * Math.max(0.0, 1.0 - length / 6.818181818181818);
        float scale = 0.4f / 44.0f;
        for (int i = 1; i <= LINKS; i++) {
            // t runs from 1/6 to 5/6, so no link sits on the post or on the chomp.
            double t = i / (double) (LINKS + 1);
            // The drop is sag times sin(pi * t): full at the middle link, half at the two end
            // links. The result is made relative to the chomp's interpolated position.
            Vec3 linkPos = from.lerp(to, t).subtract(0, sag * Mth.sin((float) (Math.PI * t)), 0).subtract(chompPos);
            poseStack.pushPose();
            poseStack.translate(linkPos.x, linkPos.y, linkPos.z);
            poseStack.scale(scale, scale, scale);
            RomModelRenderer.render(link, null, 0, 0, poseStack, buffers, light, OverlayTexture.NO_OVERLAY, 1f);
            poseStack.popPose();
        }
    }

    @Override protected int animation(ChainChompEntity chomp) { return 0; }
    @Override protected float frame(ChainChompEntity chomp, float partialTick) {
        return Mth.lerp(partialTick, chomp.lastAnimFrames, chomp.animFrames);
    }
    @Override protected int animState(ChainChompEntity chomp) { return 0; }
    @Override protected Vec3 offset(ChainChompEntity chomp, float partialTick) {
        return new Vec3(0, 1.3272727272727274, 0);
    }

    @Override
    public boolean shouldRender(ChainChompEntity chomp, Frustum frustum, double x, double y, double z,
            float partialTick) {
        // Keep drawing while the post is in view, so the chain doesn't vanish.
        return visible(chomp, frustum, super.shouldRender(chomp, frustum, x, y, z, partialTick));
    }

    private static boolean visible(ChainChompEntity chomp, Frustum frustum, boolean seen) {
        // Without a post only the normal check counts; otherwise the post's block box, grown by
        // one block, is tested against the frustum.
        return seen || chomp.post().map(p -> frustum.isVisible(new AABB(p).inflate(1))).orElse(false);
    }
}
