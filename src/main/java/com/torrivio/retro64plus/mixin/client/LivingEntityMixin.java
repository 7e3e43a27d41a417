/*
 * After any living entity handles a damage event, checks whether it is a player that MarioHooks
 * counts as the local Mario, and only then passes the damage source to LocalMario.
 */
package com.torrivio.retro64plus.mixin.client;

import com.torrivio.retro64plus.MarioHooks;
import com.torrivio.retro64plus.client.LocalMario;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Passes damage events of the local Mario player on to {@link LocalMario}.
 */
@Mixin(LivingEntity.class)
abstract class LivingEntityMixin {
    @Inject(method = "handleDamageEvent", at = @At("TAIL"))
    private void retro64plus$marioHurt(DamageSource source, CallbackInfo ci) {
        // The cast to Object lets the pattern test run against the real target class at runtime.
        if ((Object) this instanceof Player player && MarioHooks.isLocalMario(player)) {
            LocalMario.onDamaged(source);
        }
    }
}
