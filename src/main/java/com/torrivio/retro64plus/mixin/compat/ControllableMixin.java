/*
 * Makes Controllable's getController return null, skipping its body, while LocalMario.isActive()
 * is true; otherwise the original method runs unchanged.
 */
package com.torrivio.retro64plus.mixin.compat;

import com.torrivio.retro64plus.client.LocalMario;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.mrcrayfish.controllable.Controllable", remap = false)
public abstract class ControllableMixin {
    @Inject(method = "getController", at = @At("HEAD"), cancellable = true, remap = false)
    private static void retro64plus$noControllerWhileMario(CallbackInfoReturnable<Object> cir) {
        if (LocalMario.isActive()) cir.setReturnValue(null);
    }
}
