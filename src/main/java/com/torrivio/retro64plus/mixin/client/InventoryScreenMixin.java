/*
 * Raises MarioRenderer's inventory flag at the start of the inventory entity preview and lowers it
 * when that method returns, so whatever renders in between sees the flag set.
 */
package com.torrivio.retro64plus.mixin.client;

import com.torrivio.retro64plus.client.MarioRenderer;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tells the Mario renderer while the inventory preview of the player is being drawn.
 */
@Mixin(InventoryScreen.class)
abstract class InventoryScreenMixin {
    @Inject(method = {"renderEntityInInventoryFollowsMouse", "extractEntityInInventoryFollowsMouse"},
            at = @At("HEAD"), require = 1)
    private static void retro64plus$start(CallbackInfo ci) {
        MarioRenderer.setInInventory(true);
    }

    /**
     * RETURN injects at each normal return of the method, not at a thrown exception, so the flag
     * is lowered only on normal exit.
     */
    @Inject(method = {"renderEntityInInventoryFollowsMouse", "extractEntityInInventoryFollowsMouse"},
            at = @At("RETURN"), require = 1)
    private static void retro64plus$end(CallbackInfo ci) {
        MarioRenderer.setInInventory(false);
    }
}
