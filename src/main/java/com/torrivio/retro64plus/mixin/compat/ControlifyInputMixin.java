/*
 * Swaps the controller state passed into Controlify's pushState for ControllerState.EMPTY while
 * LocalMario.isActive() is true, and passes it through otherwise. @Pseudo and the string target
 * let it apply to a class named only by string.
 */
package com.torrivio.retro64plus.mixin.compat;

import com.torrivio.retro64plus.client.LocalMario;

import dev.isxander.controlify.controller.input.ControllerState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Hands Controlify an empty controller state while Mario is active.
 */
@Pseudo
@Mixin(targets = "dev.isxander.controlify.controller.input.InputComponent", remap = false)
public abstract class ControlifyInputMixin {
    @ModifyVariable(method = "pushState", at = @At("HEAD"), argsOnly = true, remap = false)
    private ControllerState retro64plus$restWhileMario(ControllerState state) {
        return LocalMario.isActive() ? ControllerState.EMPTY : state;
    }
}
