// Stand-in for NeoForge's net.neoforged.neoforge.client.network.ClientPacketDistributor: client-to-server sends.
package net.neoforged.neoforge.client.network;

import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPacketDistributor {
    /** Serverbound payloads waiting for the connection to deliver them. */
    public static final Queue<CustomPacketPayload> OUTBOX = new ConcurrentLinkedQueue<>();

    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        OUTBOX.add(payload);
        Collections.addAll(OUTBOX, payloads);
    }
}
