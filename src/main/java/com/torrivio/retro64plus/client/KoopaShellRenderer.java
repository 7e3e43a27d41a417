package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.torrivio.retro64plus.enemies.KoopaShellEntity;
import com.torrivio.retro64plus.sm64.RomModels;
import com.torrivio.retro64plus.sm64.Units;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;

/** A loose Koopa shell: the ROM's shell model, spinning in place. */
public final class KoopaShellRenderer extends ModEntityRenderer<KoopaShellEntity> {

    public KoopaShellRenderer(EntityRendererProvider.Context context) {
        super(context);
        shadowRadius = 0.4f;
    }

    @Override
    protected void draw(KoopaShellEntity shell, float partialTick, PoseStack pose, Draw buffers, int light) {
        // Without the ROM shell model nothing is drawn, as for the shell Mario rides.
        RomModels.Model model = RomModelRenderer.model(RomModels.Kind.KOOPA_SHELL);
        if (model == null) return;
        pose.pushPose();
        // The shell's own facing plus the spin, which never stops.
        float spin = (shell.tickCount + partialTick) * KoopaShellEntity.SPIN_PER_TICK;
        pose.rotate(Axis.YP.rotationDegrees(-(shell.getYRot() + spin)));
        float scale = 1.0f / Units.PER_BLOCK;
        pose.scale(scale, scale, scale);
        RomModelRenderer.render(model, null, 0.0f, 0, pose, buffers, light, OverlayTexture.NO_OVERLAY, 1.0f);
        pose.popPose();
    }
}
