package com.torrivio.retro64plus.server;

import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.platform.Services;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Plays SM64 sounds at server-side positions, for trackers and the entity's own player alike. */
public final class ServerSounds {
    /** Coin collect. */
    public static final int COIN = 940671105;
    /** Cap. */
    public static final int CAP = 1881079681;
    /** "Here we go!" */
    public static final int HERE_WE_GO = 604799105;
    /** 1-up. */
    public static final int ONE_UP = 811138945;

    private ServerSounds() {}

    /** Plays {@code sound} at {@code at} for everyone tracking {@code near}, and {@code near} itself. */
    public static void play(Entity near, Vec3 at, int sound) {
        // The payload carries the given position, not the entity's own position.
        var payload = new Payloads.Sm64Sound(at.x, at.y, at.z, sound);
        Services.NETWORK.sendToTracking(near, payload);
        // A player is also sent the payload directly, in addition to the tracking send. Non-player
        // entities only reach their trackers.
        if (near instanceof ServerPlayer player) Services.NETWORK.sendToPlayer(player, payload);
    }
}
