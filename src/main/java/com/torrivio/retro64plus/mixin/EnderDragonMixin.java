/*
 * Grants coin and star rewards when the ender dragon dies. At the start of each AI step, a hook
 * records the UUID of whichever player currently holds kill credit. At the start of the death
 * tick, a second hook looks that player up in the dragon's level and passes the dragon and player
 * to the coin and star logic. This happens only on the first death tick and only on the server.
 */
package com.torrivio.retro64plus.mixin;

import com.torrivio.retro64plus.server.ServerCoins;
import com.torrivio.retro64plus.server.ServerStars;

import java.util.UUID;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rewards the player when the dragon dies. The player holding kill credit is
 * remembered every tick and rewarded when the death sequence starts.
 */
@Mixin(EnderDragon.class)
abstract class EnderDragonMixin {
    /**
     * Vanilla's death-animation counter. It is still zero on the first call to tickDeath, which is
     * what limits the reward to a single firing.
     */
    @Shadow
    public int dragonDeathTime;
    /**
     * Stays null until some player holds kill credit. It is not cleared when credit later passes
     * to a non-player.
     */
    @Unique
    private UUID retro64plus$lastPlayer;

    @Inject(method = "aiStep", at = @At("HEAD"))
    private void retro64plus$rememberAttacker(CallbackInfo ci) {
        if (((EnderDragon) (Object) this).getKillCredit() instanceof Player player) {
            retro64plus$lastPlayer = player.getUUID();
        }
    }

    @Inject(method = "tickDeath", at = @At("HEAD"))
    private void retro64plus$bossRewards(CallbackInfo ci) {
        EnderDragon dragon = (EnderDragon) (Object) this;
        if (dragonDeathTime != 0 || dragon.level().isClientSide() || retro64plus$lastPlayer == null) {
            return;
        }
        // Returns null when that player is no longer in this level, and then no reward is given.
        Player killer = dragon.level().getPlayerByUUID(retro64plus$lastPlayer);
        if (killer == null) return;

        // Only the remembered player is known here, so the coin logic receives a generic damage
        // source instead of the actual killing blow.
        ServerCoins.onMobDeath(dragon, dragon.damageSources().generic(), killer);
        ServerStars.onBossDeath(dragon, killer);
    }
}
