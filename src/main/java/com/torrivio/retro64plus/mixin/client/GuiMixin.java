package com.torrivio.retro64plus.mixin.client;

import com.torrivio.retro64plus.client.LocalMario;
import com.torrivio.retro64plus.client.RomSetupScreen;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Gui.class)
abstract class GuiMixin {
    /**
     * Lets {@link LocalMario} hold back the death screen, or the closing of the current screen.
     */
    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void retro64plus$holdDeathScreen(@Nullable Screen screen, CallbackInfo ci) {
        // Only closing a screen (null) or opening a death screen is offered to LocalMario. Other
        // screens always open. When holdDeathScreen returns true the call is cancelled and the
        // current screen stays.
        if ((screen == null || screen instanceof DeathScreen) && LocalMario.holdDeathScreen(screen)) {
            ci.cancel();
        }
    }

    /**
     * Adds the ROM setup screen to the screens shown at startup.
     */
    @Inject(method = "addInitialScreens", at = @At("TAIL"))
    private void retro64plus$romGate(List<Function<Runnable, Screen>> output, CallbackInfoReturnable<Boolean> cir) {
        // Added at TAIL, so the ROM setup screen follows the screens already in the list.
        output.add(RomSetupScreen::new);
    }

}
