package com.torrivio.retro64plus.client;

import net.minecraft.client.player.AbstractClientPlayer;

import org.jetbrains.annotations.Nullable;

/** Render-state slot carrying the player, partial tick and inventory flag for a Mario draw. */
public interface MarioRenderStateAccess {
    @Nullable
    AbstractClientPlayer retro64plus$player();

    float retro64plus$partialTick();

    boolean retro64plus$inInventory();

    /**
     * All three values are set together; the player may be null.
     */
    void retro64plus$set(@Nullable AbstractClientPlayer player, float partialTick, boolean inInventory);
}
