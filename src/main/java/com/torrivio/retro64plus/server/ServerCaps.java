/*
 * Tracks, per player UUID, the game time at which each timed cap ends. The times sit in an array
 * indexed by MarioCap ordinal, where 0 means the cap is not active. start sets an end time. tick,
 * called per player, zeroes expired slots, drops the array once every slot is zero, and keeps a
 * Metal Cap wearer unburnt with full air. Each change is sent to that player as a CapState
 * payload.
 */
package com.torrivio.retro64plus.server;

import com.torrivio.retro64plus.MarioHooks;
import com.torrivio.retro64plus.caps.MarioCap;
import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.platform.Services;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;

/** End game times of the timed caps worn by Mario players. */
public final class ServerCaps {

    private static final Map<UUID, long[]> ENDS = new ConcurrentHashMap<>();

    private ServerCaps() {}

    public static long start(ServerPlayer player, MarioCap cap) {
        // The array has one slot per MarioCap value and is created on the first cap a player
        // receives.
        long[] ends = ENDS.computeIfAbsent(player.getUUID(), uuid -> new long[MarioCap.values().length]);
        long ticks = duration(player, cap);
        // The end time is absolute, so restarting a running cap replaces its end; at game time
        // 1000 with 600 ticks the cap ends at 1600.
        ends[cap.ordinal()] = player.level().getGameTime() + ticks;
        sync(player);
        return ticks;
    }

    public static long duration(ServerPlayer player, MarioCap cap) {
        // The base cap ticks are scaled by a config multiplier that depends on the player's star
        // count, then rounded to whole ticks.
        return Math.round(cap.ticks * Retro64PlusConfig.server()
                .capDurationMultiplier(ServerStars.count(player)));
    }

    public static boolean has(Player player, MarioCap cap) {
        long[] ends = ENDS.get(player.getUUID());
        // The comparison is strict, so at the exact end tick the cap already counts as off.
        return ends != null && ends[cap.ordinal()] > player.level().getGameTime();
    }

    public static void tick(ServerPlayer player) {
        long[] ends = ENDS.get(player.getUUID());
        if (ends == null) return;
        // A player who is no longer a server Mario, or who has died, loses every cap at once, and
        // the client is told.
        if (!MarioHooks.isServerMario(player) || !player.isAlive()) {
            clear(player);
            return;
        }
        long now = player.level().getGameTime();
        boolean changed = false;
        boolean any = false;
        for (int i = 0; i < ends.length; i++) {
            // Slots already at 0 are skipped, so only a cap that has just expired marks the state
            // as changed.
            if (ends[i] != 0 && ends[i] <= now) {
                ends[i] = 0;
                changed = true;
            }
            any |= ends[i] != 0;
        }
        if (has(player, MarioCap.METAL)) {
            player.clearFire();
            player.setAirSupply(player.getMaxAirSupply());
        }
        // Removing an all-zero array lets later ticks return early until a new cap starts.
        if (!any) ENDS.remove(player.getUUID());
        if (changed) sync(player);
    }

    public static void clear(ServerPlayer player) {
        // A sync is sent only when the player actually had cap state.
        if (ENDS.remove(player.getUUID()) != null) sync(player);
    }

    public static void forget(ServerPlayer player) {
        // Unlike clear, this drops the state without sending any payload.
        ENDS.remove(player.getUUID());
    }

    /** Metal Cap blocks damage, except damage that bypasses invulnerability, starvation,
     *  the world border, suffocation in walls and cramming. */
    public static boolean blocksDamage(Player player, DamageSource source) {
        if (!has(player, MarioCap.METAL)) return false;
        return !(source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || source.is(DamageTypes.STARVE)
                || source.is(DamageTypes.OUTSIDE_BORDER)
                || source.is(DamageTypes.IN_WALL)
                || source.is(DamageTypes.CRAMMING));
    }

    private static void sync(ServerPlayer player) {
        // After removal the default all-zero array is sent, so the client sees every cap as ended.
        long[] ends = ENDS.getOrDefault(player.getUUID(), new long[MarioCap.values().length]);
        Services.NETWORK.sendToPlayer(player, new Payloads.CapState(ends[0], ends[1], ends[2]));
    }
}
