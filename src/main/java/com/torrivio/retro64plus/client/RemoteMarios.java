package com.torrivio.retro64plus.client;

import com.torrivio.retro64plus.MarioHooks;
import com.torrivio.retro64plus.net.MarioUpdate;
import com.torrivio.retro64plus.sm64.LibSM64;
import com.torrivio.retro64plus.sm64.lib.Libsm64;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** The SM64 characters other players are controlling. */
final class RemoteMarios {
    /** Ticks without an update after which a remote Mario is dropped. */
    private static final int STALE_TICKS = 40;

    private static final class Remote {
        final UUID uuid;
        /** Null until the library is ready and a puppet could be created. */
        @Nullable
        MarioPuppet puppet;
        long lastPoseTick;
        /** This remote's voice, or {@code -1} when no slot was free. */
        int soundSource = -1;

        Remote(UUID uuid) {
            this.uuid = uuid;
        }
    }

    private static final Map<Integer, Remote> BY_ENTITY = new HashMap<>();
    /** Voice slots currently in use. */
    private static final BitSet SOUND_SOURCES = new BitSet(Libsm64.SOUND_SOURCES);

    /** Client ticks counted here; staleness is measured against this clock. */
    private static long ticks;

    private RemoteMarios() {}

    static void onUpdate(int entityId, Optional<MarioUpdate> update) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        Entity entity = mc.level.getEntity(entityId);
        // Only other players.
        if (!(entity instanceof Player player) || player == mc.player) {
            return;
        }
        // An empty update means this player's Mario has ended, so it is released now rather than
        // left to go stale.
        if (update.isEmpty()) {
            remove(entityId);
            return;
        }
        Remote remote = BY_ENTITY.get(entityId);
        if (remote == null) {
            remote = new Remote(player.getUUID());
            // Lowest free voice slot; without one the remote stays silent.
            int source = SOUND_SOURCES.nextClearBit(0);
            // At most 55 remotes get a voice. The rest keep −1 and stay silent.
            if (source < MarioAudio.FIRST_ENEMY_SOURCE) {
                SOUND_SOURCES.set(source);
                remote.soundSource = source;
            }
            BY_ENTITY.put(entityId, remote);
            // The flag is set before refreshDimensions so the player's size is recomputed with it.
            // Release clears it in the same order.
            MarioHooks.setClientMario(remote.uuid, true);
            player.refreshDimensions();
        }
        // Stamped before the library checks, so a remote still waiting for a puppet is not dropped
        // as stale.
        remote.lastPoseTick = ticks;

        // Load the library on first sight of a remote Mario, as a local summon would.
        if (LibSM64.status() == LibSM64.Status.NOT_STARTED) {
            Retro64PlusClient.loadQuietly();
        }
        if (LibSM64.status() != LibSM64.Status.READY) {
            // Not ready: keep tracking the player without a puppet.
            return;
        }
        if (remote.puppet == null) {
            MarioTexture.ensureRegistered();
            remote.puppet = MarioPuppet.create();
            // The puppet stays null, so creation is tried again on the next update.
            if (remote.puppet == null) {
                return;
            }
        }
        remote.puppet.show(update.get().pose());
        // Sounds arrive with the pose in the same update.
        if (!update.get().sounds().isEmpty()) {
            MarioAudio.playRemote(remote.soundSource, player.position(), update.get().sounds());
        }
    }

    static void tick() {
        // The clock advances even with no level, so staleness never stalls.
        ticks++;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Without a level everything is dropped at once.
            clear();
            return;
        }
        Iterator<Map.Entry<Integer, Remote>> it = BY_ENTITY.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Remote> entry = it.next();
            Entity entity = mc.level.getEntity(entry.getKey());
            // Kept while the last update is at most 40 ticks old and the entity exists. A remote
            // last updated at tick 100 is dropped at tick 141.
            if (ticks - entry.getValue().lastPoseTick <= STALE_TICKS && entity != null) {
                // Keep the voice at the player's position.
                MarioAudio.moveRemote(entry.getValue().soundSource, entity.position());
                continue;
            }
            release(entry.getValue(), entity);
            // Removed through the iterator so the map can change during the loop.
            it.remove();
        }
    }

    /** The puppet drawn for this player, or null if there is none. */
    @Nullable
    static MarioPuppet puppet(Player player) {
        Remote remote = BY_ENTITY.get(player.getId());
        return remote == null ? null : remote.puppet;
    }

    private static void remove(int entityId) {
        Remote remote = BY_ENTITY.remove(entityId);
        if (remote != null && Minecraft.getInstance().level != null) {
            release(remote, Minecraft.getInstance().level.getEntity(entityId));
        }
    }

    private static void release(Remote remote, @Nullable Entity entity) {
        MarioHooks.setClientMario(remote.uuid, false);
        if (entity != null) {
            entity.refreshDimensions();
        }
        if (remote.puppet != null) {
            remote.puppet.delete();
        }
        freeSoundSource(remote);
    }

    private static void freeSoundSource(Remote remote) {
        if (remote.soundSource < 0) {
            return;
        }
        // Stop the slot before handing it back.
        MarioAudio.releaseRemote(remote.soundSource);
        SOUND_SOURCES.clear(remote.soundSource);
        // Reset so a second release cannot free a slot that has since gone to another remote.
        remote.soundSource = -1;
    }

    /** Drops every remote Mario once the level is gone: puppets, voices, and the flags with them. */
    private static void clear() {
        if (BY_ENTITY.isEmpty()) {
            return;
        }
        for (Remote remote : BY_ENTITY.values()) {
            if (remote.puppet != null) {
                remote.puppet.delete();
            }
            freeSoundSource(remote);
        }
        BY_ENTITY.clear();
        // Every client flag is cleared in one call. There are no entities left whose size needs
        // refreshing.
        MarioHooks.clearClientMarios();
    }
}
