/*
 * Passes the loot parameters to the coin logic each time a loot table fills a container, before
 * vanilla places any items.
 */
package com.torrivio.retro64plus.mixin;

import com.torrivio.retro64plus.server.ServerCoins;

import net.minecraft.world.Container;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Notifies the coin logic whenever a loot table fills a container. */
@Mixin(LootTable.class)
abstract class LootTableMixin {
    @Inject(method = "fill", at = @At("HEAD"))
    private void retro64plus$chestCoins(Container container, LootParams params, long seed, CallbackInfo ci) {
        // Only the parameters are forwarded. The container and seed go unused, so the coin logic
        // cannot see what the table actually rolls.
        ServerCoins.onLootFill(params);
    }
}
