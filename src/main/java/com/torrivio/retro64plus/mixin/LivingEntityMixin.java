/*
 * Hooks cap and reward rules into vanilla living-entity methods. The vanish cap stops a server
 * player being seen as an enemy. The metal cap can cancel an incoming hit before it is applied.
 * When death loot starts dropping, the coin and star logic is told about the dying entity, and a
 * dying player is also reported for their own death.
 */
package com.torrivio.retro64plus.mixin;

import com.torrivio.retro64plus.caps.MarioCap;
import com.torrivio.retro64plus.server.ServerCaps;
import com.torrivio.retro64plus.server.ServerCoins;
import com.torrivio.retro64plus.server.ServerStars;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hooks Mario-specific behaviour into generic living entities. */
@Mixin(LivingEntity.class)
abstract class LivingEntityMixin {
    @Inject(method = "canBeSeenAsEnemy", at = @At("HEAD"), cancellable = true)
    private void retro64plus$vanishCap(CallbackInfoReturnable<Boolean> cir) {
        // Cancels vanilla's check and reports false, so any targeting code that consults it passes
        // over the player while the vanish cap is held.
        if ((Object) this instanceof ServerPlayer player && ServerCaps.has(player, MarioCap.VANISH)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "dropAllDeathLoot", at = @At("HEAD"))
    private void retro64plus$coins(ServerLevel level, DamageSource source, CallbackInfo ci) {
        // May be null when no player hurt the entity recently. It is passed on as is.
        Player lastPlayer = ((LivingEntity) (Object) this).getLastHurtByPlayer();
        ServerCoins.onMobDeath((LivingEntity) (Object) this, source, lastPlayer);
        // Star credit goes to the entity behind the killing source if that is a player, and
        // otherwise falls back to the last player who hurt it. Coins always use the last-hurt
        // player.
        ServerStars.onBossDeath((LivingEntity) (Object) this,
                source.getEntity() instanceof Player killer ? killer : lastPlayer);
        // A dying player spills half the wallet and ends the life's coin count.
        if ((Object) this instanceof ServerPlayer player) {
            ServerCoins.onDeath(player);
            ServerStars.onDeath(player);
        }
    }

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void retro64plus$metalCap(ServerLevel level, DamageSource source, float amount,
                                      CallbackInfoReturnable<Boolean> cir) {
        // The metal cap turns the hit away before any health is lost.
        if ((Object) this instanceof ServerPlayer player && ServerCaps.blocksDamage(player, source)) {
            // Returning false at the head skips the whole vanilla damage path and reports the hit
            // as not taken.
            cir.setReturnValue(false);
        }
    }
}
