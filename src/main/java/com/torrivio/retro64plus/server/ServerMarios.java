package com.torrivio.retro64plus.server;

import com.torrivio.retro64plus.MarioCharacter;
import com.torrivio.retro64plus.MarioHooks;
import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.enemies.KoopaShellEntity;
import com.torrivio.retro64plus.net.MarioUpdate;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.sm64.Actions;
import com.torrivio.retro64plus.util.Compat;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server side of Mario form: the gamerules, per-player state packets relayed to
 * tracking clients, and the cleanup when a player leaves Mario form or the server.
 */
public final class ServerMarios {
    /** Gamerule {@code retro64plusForceMario}: turn every player into Mario. */
    public static ModGameRules.Rule FORCE_MARIO;
    /** Gamerule {@code retro64plusAllowMario}: may players enter Mario form at all. */
    public static ModGameRules.Rule ALLOW_MARIO;

    /** Last broadcast gamerule state; everything is re-sent only when it changes. */
    private static boolean lastForce, lastAllow = true;
    /** Tick the rules were last polled, so callers can poll every tick safely. */
    private static long rulesCheckedAt = Long.MIN_VALUE;

    /** Most recent actions per Mario, newest first. */
    private static final int RECENT_ACTIONS = 3;
    /**
     * Each array holds RECENT_ACTIONS actions, with index 0 the newest and unfilled slots left at
     * 0. The entry is dropped when the player leaves Mario form or the server.
     */
    private static final Map<UUID, int[]> RECENT = new ConcurrentHashMap<>();

    /** Last reported facing per Mario. */
    private static final Map<UUID, Short> YAWS = new ConcurrentHashMap<>();

    /** State packets accepted per player per tick. */
    private static final int MAX_STATES_PER_TICK = 3;
    /**
     * Each array is {tick, packets counted in that tick}. The count restarts whenever a packet
     * arrives in a different tick.
     */
    private static final Map<UUID, long[]> STATE_RATE = new ConcurrentHashMap<>();

    private ServerMarios() {}

    /**
     * Binds the gamerules, loads the server config on start, sends the rules to
     * joining players and forgets all per-player state when they leave.
     */
    public static void init() {
        FORCE_MARIO = ModGameRules.bool("retro64plusForceMario", "force_mario", false);
        ALLOW_MARIO = ModGameRules.bool("retro64plusAllowMario", "allow_mario", true);
        Services.PLATFORM.onServerStarting(server -> Retro64PlusConfig.loadServer());
        Services.PLATFORM.onPlayerJoin(player ->
                Services.NETWORK.sendToPlayer(player, rules(Compat.server(player))));
        Services.PLATFORM.onPlayerLeave(player -> {
            MarioHooks.setServerMario(player.getUUID(), false);
            RECENT.remove(player.getUUID());
            YAWS.remove(player.getUUID());
            STATE_RATE.remove(player.getUUID());
            ServerMarioAttacks.forget(player);
            ServerGroundPound.forget(player);
            ServerMarioHealth.forget(player);
            ServerCaps.forget(player);
            ServerCoins.forget(player);
        });
    }

    /** A Mario announces itself (or leaves), re-syncing tracked clients. */
    public static void onState(Payloads.MarioState payload, ServerPlayer player) {
        var update = payload.update();
        // Only announcements are rate-limited and checked against the gamerule. An empty update
        // (leaving Mario form) always goes through.
        if (update.isPresent() && overRate(player)) return;
        if (update.isPresent() && !ALLOW_MARIO.get(Compat.server(player))) {
            // Lagged packet racing the gamerule: snap the client back to the rules.
            Services.NETWORK.sendToPlayer(player, rules(Compat.server(player)));
            return;
        }
        // The character is replaced before anything is remembered or relayed, so trackers only
        // ever receive an allowed model.
        update = update.map(ServerMarios::allowedCharacter);
        var before = RECENT.get(player.getUUID());
        // Action flag 65536 marks riding a shell.
        boolean wasRiding = before != null && Actions.has(before[0], 65536);
        // The shell poofs when the previous action had the riding flag and the new state either
        // drops that flag or leaves Mario form.
        if (wasRiding && (update.isEmpty() || !Actions.has(update.get().pose().action(), 65536))) {
            // Dismount: the shell stays where the player stood.
            KoopaShellEntity.poof(Compat.level(player), player.position());
        }

        update.ifPresent(u -> {
            remember(player, u.pose().action());
            YAWS.put(player.getUUID(), u.pose().angleY());
        });
        setMario(player, update.isPresent());
        Services.NETWORK.sendToTracking(player, new Payloads.RemoteMario(player.getId(), update));
    }

    /** Counts a state packet for this tick; true once the per-tick limit is exceeded. */
    private static boolean overRate(ServerPlayer player) {
        // With a limit of 3, the fourth and later packets in the same tick return true. The first
        // packet of a new tick counts as 1.
        long tick = Compat.server(player).getTickCount();
        long[] rate = STATE_RATE.computeIfAbsent(player.getUUID(), u -> new long[]{tick, 0});
        if (rate[0] != tick) {
            rate[0] = tick;
            rate[1] = 0;
        }
        return ++rate[1] > MAX_STATES_PER_TICK;
    }

    /** A claimed character the server forbids falls back to the lowest allowed id. */
    private static MarioUpdate allowedCharacter(MarioUpdate update) {
        int allowed = Retro64PlusConfig.server().allowedCharacterBits();
        var character = MarioCharacter.byId(update.pose().model());
        if ((allowed & character.bit()) != 0) return update;
        // The index of the lowest set bit becomes the id. For example, allowed 0b0110 gives id 1.
        var fallback = MarioCharacter.byId(Integer.numberOfTrailingZeros(allowed));
        var pose = update.pose().withModel((byte) fallback.id());
        return new MarioUpdate(pose, update.sounds());
    }

    /** The player's reported facing (radians), falling back to the body rotation. */
    public static double yaw(ServerPlayer player) {
        Short yaw = YAWS.get(player.getUUID());
        // The short spans a half turn per 32768, so 16384 maps to π/2 and -32768 to -π. The
        // fallback negates the player's yaw in degrees before converting.
        return yaw != null ? (yaw * Math.PI) / 32768.0 : Math.toRadians(-player.getYRot());
    }

    /** Pushes an action onto a player's most-recent history. */
    private static void remember(ServerPlayer player, int action) {
        int[] recent = RECENT.computeIfAbsent(player.getUUID(), u -> new int[RECENT_ACTIONS]);
        // This shifts everything one slot toward the end, dropping the oldest. For example, [a, b,
        // c] becomes [x, a, b] after pushing x.
        System.arraycopy(recent, 0, recent, 1, RECENT_ACTIONS - 1);
        recent[0] = action;
    }

    /** The player's most recent actions, newest first. */
    static int[] recentActions(ServerPlayer player) {
        var recent = RECENT.get(player.getUUID());
        // The stored array is returned directly and later updates show through it, so callers must
        // not write to it. Players without history get fresh zeros.
        return recent != null ? recent : new int[RECENT_ACTIONS];
    }

    /** Switches a player's mode, re-applying the Mario hitbox the hooks read server-side. */
    private static void setMario(ServerPlayer player, boolean mario) {
        // The previous mode is read before it is overwritten, because both the refresh and the
        // leave packet depend on the transition.
        boolean wasMario = MarioHooks.isServerMario(player);
        MarioHooks.setServerMario(player.getUUID(), mario);
        if (!mario) {
            RECENT.remove(player.getUUID());
            YAWS.remove(player.getUUID());
            ServerCaps.clear(player);
        }
        // Refresh on a mode change, or when the current hitbox doesn't match the mode.
        boolean marioSized = player.getBbWidth() == MarioHooks.MARIO_DIMENSIONS.width();
        if (wasMario != mario || mario != marioSized) player.refreshDimensions();
        if (wasMario && !mario) {
            // Tell tracking clients this player left Mario form.
            Services.NETWORK.sendToTracking(player, new Payloads.RemoteMario(player.getId(), Optional.empty()));
        }
    }

    /** The current rule state as sent to clients. */
    private static Payloads.MarioRules rules(MinecraftServer server) {
        return new Payloads.MarioRules(FORCE_MARIO.get(server), ALLOW_MARIO.get(server),
                Retro64PlusConfig.server().allowedCharacterBits());
    }

    /** Reacts to gamerule changes: disallowing pulls players out, any change is broadcast. */
    public static void checkRules(MinecraftServer server) {
        long tick = server.getTickCount();
        // Only the first call in a tick does any work.
        if (tick == rulesCheckedAt) return;
        rulesCheckedAt = tick;
        boolean force = FORCE_MARIO.get(server), allow = ALLOW_MARIO.get(server);
        // The initial last state (false, true) matches the gamerule defaults, so nothing is
        // broadcast on the first poll with default rules.
        if (force == lastForce && allow == lastAllow) return;
        // Only the allow-to-disallow transition pulls players out of Mario form. A change in force
        // alone is just rebroadcast.
        if (!allow && lastAllow) {
            server.getPlayerList().getPlayers().forEach(p -> setMario(p, false));
        }
        lastForce = force;
        lastAllow = allow;
        broadcastRules(server);
    }

    private static void broadcastRules(MinecraftServer server) {
        var rules = rules(server);
        server.getPlayerList().getPlayers().forEach(p -> Services.NETWORK.sendToPlayer(p, rules));
    }
}
