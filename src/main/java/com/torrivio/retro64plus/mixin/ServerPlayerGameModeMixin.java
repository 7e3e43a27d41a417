/*
 * Awards coins for blocks a player breaks on the server. The block state is captured at the start
 * of destroyBlock, before vanilla removes the block. At the return it is read back, and the coin
 * logic is called only if vanilla reports a successful break.
 */
package com.torrivio.retro64plus.mixin;

import com.torrivio.retro64plus.server.ServerCoins;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Server-side hook for coins from blocks a player breaks. */
@Mixin(ServerPlayerGameMode.class)
abstract class ServerPlayerGameModeMixin {
    @Shadow
    protected ServerLevel level;
    @Shadow
    @Final
    protected ServerPlayer player;
    /**
     * Holds a state only between the head and the return of one destroyBlock call, and is null
     * otherwise.
     */
    @Unique
    private BlockState retro64plus$breaking;

    @Inject(method = "destroyBlock", at = @At("HEAD"))
    private void retro64plus$before(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // Must be read here, because by the time destroyBlock returns, the position no longer
        // holds the broken block.
        retro64plus$breaking = level.getBlockState(pos);
    }

    @Inject(method = "destroyBlock", at = @At("RETURN"))
    private void retro64plus$after(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        BlockState state = retro64plus$breaking;
        // Cleared before use, so a later call cannot pick up a stale state.
        retro64plus$breaking = null;
        // A false result, meaning the break did not happen, gives no coins.
        if (cir.getReturnValueZ() && state != null) {
            ServerCoins.onBlockBroken(player, state, pos);
        }
    }
}
