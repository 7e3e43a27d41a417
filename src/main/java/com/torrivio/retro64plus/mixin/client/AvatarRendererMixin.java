/*
 * Swaps the player model for Mario in two steps. Extraction stashes the player, the partial tick
 * and the inventory flag on the render state, because submit later receives only that state.
 * Submit then records Mario's geometry and, when that succeeds, cancels the vanilla model.
 */
package com.torrivio.retro64plus.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.torrivio.retro64plus.client.MarioRenderStateAccess;
import com.torrivio.retro64plus.client.MarioRenderer;
import com.torrivio.retro64plus.client.RecordingBuffers;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws Mario in place of the player model. */
@Mixin(AvatarRenderer.class)
abstract class AvatarRendererMixin {
    /** The inventory flag is read here, while the preview that sets it is being extracted. */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void retro64plus$carry(Avatar entity, AvatarRenderState state, float partialTick, CallbackInfo ci) {
        ((MarioRenderStateAccess) state).retro64plus$set(entity instanceof AbstractClientPlayer player ? player : null,
                partialTick, MarioRenderer.inInventory());
    }

    /** Mario's geometry is recorded and submitted like the mod's entity renderers; the model is skipped. */
    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void retro64plus$mario(AvatarRenderState state, PoseStack pose, SubmitNodeCollector collector,
                                   CameraRenderState camera, CallbackInfo ci) {
        // The render state is read through the mixin-added accessor, which holds what extraction
        // stored.
        var slot = (MarioRenderStateAccess) state;
        AbstractClientPlayer player = slot.retro64plus$player();
        // Avatars that are not client players were stored as null and keep the vanilla model.
        if (player == null) return;
        var buffers = new RecordingBuffers(collector);
        // When renderPlayer returns false, the recorded buffers are never submitted and the
        // vanilla model is drawn as usual.
        if (MarioRenderer.renderPlayer(player, slot.retro64plus$partialTick(), pose, buffers, state.lightCoords,
                slot.retro64plus$inInventory())) {
            buffers.submit();
            // Cancelling at HEAD skips the whole vanilla model submission for this avatar.
            ci.cancel();
        }
    }
}
