/*
 * Holds opaque integer sound ids for enemy actions and forwards play requests to a callback
 * installed on the client, dropping them on the server.
 */
package com.torrivio.retro64plus.enemies;

import net.minecraft.world.entity.Entity;

/**
 * Enemy sound ids, played on the client through an installable hook.
 */
public final class EnemyEffects {
    /**
     * Ids are passed unchanged to the installed player; nothing in this class interprets their
     * values.
     */
    public static final int GOOMBA_WALK = 0x50200081;
    public static final int GOOMBA_ALERT = 0x502F0081;
    public static final int ENEMY_DEATH_HIGH = 0x5060B081;
    public static final int BOBOMB_WALK = 0x50270081;
    public static final int BOBOMB_LIT_FUSE = 0x60086001;
    public static final int BOBOMB_EXPLOSION = 0x802E2081;
    public static final int STOMPED = 0x50308081;
    public static final int KOOPA_WALK = 0x50350081;
    public static final int KOOPA_DAMAGE = 0x503EA081;
    public static final int KOOPA_DEATH = 0x5063B081;

    public static final int CHAIN_CHOMP_HOP = 0x30390081;
    public static final int CHAIN_CHOMP_LUNGE = 0x303A0081;

    public static final int POUND_WOOD_POST = 0x3065C081;

    private EnemyEffects() {}

    public interface Player {
        void play(Entity from, int sound);
    }

    /**
     * Starts as a no-op, so play() does nothing before install() runs; install() replaces it
     * outright, so the last call wins.
     */
    private static Player player = (from, sound) -> {};

    public static void install(Player client) {
        player = client;
    }

    public static void play(Entity from, int sound) {
        // Only a client-side level forwards the sound; on the server the call does nothing.
        if (from.level().isClientSide()) {
            player.play(from, sound);
        }
    }
}
