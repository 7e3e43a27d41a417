/*
 * Hooks the server's advancement award so the star logic hears of each completed advancement,
 * passing along the player who owns this advancement tracker.
 */
package com.torrivio.retro64plus.mixin;

import com.torrivio.retro64plus.server.ServerStars;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Tells the star logic when a player completes an advancement. */
@Mixin(PlayerAdvancements.class)
abstract class PlayerAdvancementsMixin {
    /**
     * Shadow binds this to the vanilla field holding the tracker's player; its name and type must
     * match that field or the mixin fails to apply.
     */
    @Shadow
    @Final
    private ServerPlayer player;

    // Vanilla grants the rewards exactly once, when the last criterion is done.
    @Inject(method = "award", at = @At(value = "INVOKE", shift = At.Shift.AFTER,
            target = "Lnet/minecraft/advancements/AdvancementRewards;grant(Lnet/minecraft/server/level/ServerPlayer;)V"))
    private void retro64plus$completed(AdvancementHolder advancement, String criterion,
                                       CallbackInfoReturnable<Boolean> cir) {
        // Runs after grant, so the rewards are already given when the star logic sees the
        // advancement.
        ServerStars.onAdvancement(player, advancement);
    }
}
