package com.torrivio.retro64plus.neoforge.platform;

import com.torrivio.retro64plus.platform.NetworkHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The NeoForge {@link NetworkHelper} implementation. Payload registrations are deferred into the
 * mod-bus {@code RegisterPayloadHandlersEvent}, like the registrations in
 * {@link NeoForgePlatformHelper}.
 */
public final class NeoForgeNetworkHelper implements NetworkHelper {

    /** Network protocol version; both sides must match. */
    private static final String VERSION = "1";

    /**
     * This list is static and only ever appended to. An entry added after the event has fired is
     * never registered.
     */
    private static final List<Consumer<PayloadRegistrar>> PAYLOADS = new ArrayList<>();

    /** Wires the deferred payload registrations onto the mod event bus. */
    public static void attach(IEventBus modBus) {
        // Call this once. A second call would register every payload twice.
        modBus.addListener((RegisterPayloadHandlersEvent event) -> {
            PayloadRegistrar registrar = event.registrar(VERSION);
            PAYLOADS.forEach(p -> p.accept(registrar));
        });
    }

    @Override
    public <T extends CustomPacketPayload> void registerServerbound(CustomPacketPayload.Type<T> type,
                                                                    StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                    BiConsumer<T, ServerPlayer> handler) {
        // Handlers run on the main thread by default; on the server the player is a ServerPlayer.
        PAYLOADS.add(r -> r.playToServer(type, codec, (payload, context) ->
                handler.accept(payload, (ServerPlayer) context.player())));
    }

    @Override
    public <T extends CustomPacketPayload> void registerClientbound(CustomPacketPayload.Type<T> type,
                                                                    StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                    Consumer<T> handler) {
        PAYLOADS.add(r -> r.playToClient(type, codec, (payload, context) -> handler.accept(payload)));
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    @Override
    public void sendToTracking(Entity entity, CustomPacketPayload payload) {
        // Not ...AndSelf: the entity itself does not get the payload.
        PacketDistributor.sendToPlayersTrackingEntity(entity, payload);
    }
}
