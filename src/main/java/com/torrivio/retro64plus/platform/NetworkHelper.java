package com.torrivio.retro64plus.platform;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Payload registration and sending, implemented by each loader. */
public interface NetworkHelper {

    /** Register a serverbound payload handler. */
    <T extends CustomPacketPayload> void registerServerbound(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, ServerPlayer> handler);

    /** Register a clientbound payload handler. */
    <T extends CustomPacketPayload> void registerClientbound(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            Consumer<T> handler);

    /** Client → server. */
    void sendToServer(CustomPacketPayload payload);

    /** Server → one player. */
    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);

    /** Server → clients tracking the entity. */
    void sendToTracking(Entity entity, CustomPacketPayload payload);
}
