/*
 * Hooks the vanilla HUD at two points. At the head of the heart drawing it cancels the hearts when
 * PowerMeterHud.replacesHearts() is true. At the tail of the HUD's own drawing it draws the power
 * meter and then the coin counter on the same graphics target. Each hook names two candidate
 * methods with require = 1, so at least one of them must be injected.
 */
package com.torrivio.retro64plus.mixin.client;

import com.torrivio.retro64plus.client.CoinHud;
import com.torrivio.retro64plus.client.PowerMeterHud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
abstract class HudMixin {
    /** The hearts are hidden when the power meter replaces them. */
    @Inject(method = {"renderHearts", "extractHearts"}, at = @At("HEAD"), cancellable = true, require = 1)
    private void retro64plus$noHearts(CallbackInfo ci) {
        if (PowerMeterHud.replacesHearts()) ci.cancel();
    }

    /** Draws the power meter and the coin counter after the vanilla HUD. */
    @Inject(method = {"render", "extractRenderState"}, at = @At("TAIL"), require = 1)
    private void retro64plus$powerMeter(GuiGraphicsExtractor graphics, DeltaTracker delta, CallbackInfo ci) {
        PowerMeterHud.render(graphics, delta.getGameTimeDeltaPartialTick(false));
        CoinHud.render(graphics);
    }
}
