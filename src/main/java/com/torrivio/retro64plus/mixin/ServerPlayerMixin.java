package com.torrivio.retro64plus.mixin;

import com.torrivio.retro64plus.server.ServerCaps;
import com.torrivio.retro64plus.server.ServerCoins;
import com.torrivio.retro64plus.server.ServerMarioHealth;
import com.torrivio.retro64plus.server.ServerMarios;
import com.torrivio.retro64plus.util.Compat;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Runs the per-player server logic once every tick. */
@Mixin(ServerPlayer.class)
abstract class ServerPlayerMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void retro64plus$tick(CallbackInfo ci) {
        ServerPlayer player = (ServerPlayer) (Object) this;
        // checkRules does its work only on the first call in a server tick.
        ServerMarios.checkRules(Compat.server(player));
        ServerCaps.tick(player);
        ServerCoins.tick(player);
        ServerMarioHealth.tick(player);
    }
}
