/*
 * Gives players who are Mario a fixed Mario hitbox size, except in the sleeping and dying poses,
 * where vanilla sizing is kept.
 */
package com.torrivio.retro64plus.mixin;

import com.torrivio.retro64plus.MarioHooks;

import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Gives Mario his own hitbox size. */
@Mixin(Avatar.class)
abstract class PlayerDimensionsMixin {
    @Inject(method = "getDefaultDimensions", at = @At("HEAD"), cancellable = true)
    private void retro64plus$marioSize(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        // Sleeping/dying keep vanilla sizing.
        if (pose == Pose.SLEEPING || pose == Pose.DYING) return;
        // Limits the override to Player instances that are Mario. Any other avatar falls through
        // to vanilla's dimensions.
        if ((Object) this instanceof Player player
                && MarioHooks.isMario(player)) {
            // Every other pose, crouching and swimming included, gets the same shared dimensions.
            cir.setReturnValue(MarioHooks.MARIO_DIMENSIONS);
        }
    }
}
