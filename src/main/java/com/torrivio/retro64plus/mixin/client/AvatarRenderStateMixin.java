/*
 * Adds three fields to each vanilla avatar render state and exposes them through
 * MarioRenderStateAccess. Code that fills the state stores the player, partial tick and inventory
 * flag with one retro64plus$set call, and the renderer reads them back later through the getters.
 * Nothing here clears the fields, so each keeps its last set value.
 */
package com.torrivio.retro64plus.mixin.client;

import com.torrivio.retro64plus.client.MarioRenderStateAccess;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Carries the player, partial tick and inventory flag on the render state for the Mario renderer.
 */
@Mixin(AvatarRenderState.class)
abstract class AvatarRenderStateMixin implements MarioRenderStateAccess {
    /**
     * Null until retro64plus$set is first called, and it can be set back to null by that call.
     */
    @Unique
    @Nullable
    private AbstractClientPlayer retro64plus$player;
    @Unique
    private float retro64plus$partialTick;
    @Unique
    private boolean retro64plus$inInventory;

    @Override
    @Nullable
    public AbstractClientPlayer retro64plus$player() {
        return retro64plus$player;
    }

    @Override
    public float retro64plus$partialTick() {
        return retro64plus$partialTick;
    }

    @Override
    public boolean retro64plus$inInventory() {
        return retro64plus$inInventory;
    }

    @Override
    public void retro64plus$set(@Nullable AbstractClientPlayer player, float partialTick, boolean inInventory) {
        this.retro64plus$player = player;
        this.retro64plus$partialTick = partialTick;
        this.retro64plus$inInventory = inInventory;
    }
}
