// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: server-to-client sends.
package net.neoforged.neoforge.network;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor {
    /** Clientbound payloads waiting for the connection to deliver them. */
    public static final Queue<Map.Entry<ServerPlayer, CustomPacketPayload>> OUTBOX = new ConcurrentLinkedQueue<>();

    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        OUTBOX.add(Map.entry(player, payload));
        for (CustomPacketPayload p : payloads) {
            OUTBOX.add(Map.entry(player, p));
        }
    }

    /** Every player in the entity's level but the entity itself. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload,
                                                   CustomPacketPayload... payloads) {
        if (!(entity.level() instanceof ServerLevel level)) {
            throw new IllegalStateException("Cannot send clientbound payloads on the client");
        }
        // Every player in that level gets it regardless of distance, unlike NeoForge, which sends
        // only to players whose client tracks the entity.
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            if (player != entity && player.level() == level) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }
}
