// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    /** Serverbound receivers by type; the connection calls them on the server thread. */
    public static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    /** Clientbound payloads waiting for the connection to deliver them. */
    public static final Queue<Map.Entry<ServerPlayer, CustomPacketPayload>> OUTBOX = new ConcurrentLinkedQueue<>();

    private ServerPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.serverboundPlay().codec(type) == null) {
            throw new IllegalArgumentException("No serverbound payload type registered for " + type);
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (PayloadTypeRegistry.clientboundPlay().codec(payload.type()) == null) {
            throw new IllegalArgumentException("Payload type " + payload.type() + " is not registered clientbound");
        }
        // Only queues the pair, where Fabric sends to the player's connection at once.
        OUTBOX.add(Map.entry(player, payload));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Player only; Fabric's context also gives the server and a response sender.
     */
    @FunctionalInterface
    public interface Context {
        ServerPlayer player();
    }
}
