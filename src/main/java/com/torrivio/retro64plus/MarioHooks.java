package com.torrivio.retro64plus;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Loader-agnostic access to the "is this player currently Mario" state: server truth, the local
 * client player, and a client-side cache of the other players.
 */
public final class MarioHooks {

    /** Mario's bounding box: {@code 0.5 × 1.3}. */
    public static final EntityDimensions MARIO_DIMENSIONS = EntityDimensions.scalable(0.5f, 1.3f);

    private MarioHooks() {
    }

    /** The live client-side Mario instance (set by {@link #setLocalMario}). */
    @Nullable
    private static volatile Player localMario;

    /** Server-side truth: which players are Mario. */
    private static final Set<UUID> SERVER_MARIOS = ConcurrentHashMap.newKeySet();

    /** Client-side cache of which players are Mario, filled from sync packets. */
    private static final Set<UUID> CLIENT_MARIOS = ConcurrentHashMap.newKeySet();

    // ----------------------------------------------------------- client, local player

    /** Client only: whether {@code player} is the local Mario instance. */
    public static boolean isLocalMario(Player player) {
        // An identity check against the live instance, not a UUID match. It is false for every
        // player while localMario is null.
        return player == localMario;
    }

    // ----------------------------------------------------------------- server truth

    /** Server only: marks {@code player} as Mario / not Mario. */
    public static void setServerMario(UUID player, boolean mario) {
        // Adding a UUID already present or removing an absent one changes nothing, so repeated
        // updates are harmless.
        if (mario) SERVER_MARIOS.add(player); else SERVER_MARIOS.remove(player);
    }

    /** Server only: whether {@code player} is Mario. */
    public static boolean isServerMario(Player player) {
        return SERVER_MARIOS.contains(player.getUUID());
    }

    // ----------------------------------------------------------------- client cache

    /** Client only: caches {@code player}'s Mario state from a sync packet. */
    public static void setClientMario(UUID player, boolean mario) {
        // Same add/remove rule as the server set. Repeated sync packets for one player leave a
        // single entry.
        if (mario) CLIENT_MARIOS.add(player); else CLIENT_MARIOS.remove(player);
    }

    /** Client only: sets (or clears, with {@code null}) the local player's live Mario instance. */
    public static void setLocalMario(@Nullable Player player) {
        localMario = player;
    }

    /** Client only: clears the cached Mario set. */
    public static void clearClientMarios() {
        // Only the sync cache is emptied. localMario and the server set are left as they are.
        CLIENT_MARIOS.clear();
    }

    /**
     * Whether {@code player} currently uses the Mario controller. On the server this is the server
     * truth; on the client it is the local Mario instance or the sync cache. Returns false while the
     * player has no level.
     */
    public static boolean isMario(Player player) {
        // Checked first so a player without a level is never reported as Mario, on either side.
        if (player.level() == null) return false;
        if (player.level().isClientSide()) {
            // The local instance counts even before its UUID has reached the sync cache.
            return player == localMario || CLIENT_MARIOS.contains(player.getUUID());
        }
        return SERVER_MARIOS.contains(player.getUUID());
    }
}
