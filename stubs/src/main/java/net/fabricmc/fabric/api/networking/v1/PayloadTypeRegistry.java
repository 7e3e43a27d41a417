// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry: type -> codec maps.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND_PLAY = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistry<>();

    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs =
            new ConcurrentHashMap<>();

    private PayloadTypeRegistry() {}

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    /** Registers the codec for a payload type; must happen on both sides, once per type. */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
                                                         StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type, codec) != null) {
            throw new IllegalArgumentException("Packet type " + type + " is already registered");
        }
    }

    /** The codec registered for the type, or null: what the connection encodes and decodes with. */
    public StreamCodec<? super B, ? extends CustomPacketPayload> codec(CustomPacketPayload.Type<?> type) {
        return codecs.get(type);
    }
}
