// Stand-in for the game's network Connection and the client at its far end: a player's headless link that
// carries the mod's payloads both ways through their registered StreamCodecs (encoded into a netty ByteBuf,
// decoded on the other side, handled on the game thread).
package standin;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.jetbrains.annotations.Nullable;

public final class Connection extends ServerGamePacketListenerImpl {
    private static final StreamCodec<io.netty.buffer.ByteBuf, String> ID = ByteBufCodecs.stringUtf8(32767);

    public final String name;
    private final ModLoader loader;
    /** Payloads the client end got, decoded, oldest first: a headless client keeps them. */
    public final List<CustomPacketPayload> received = new ArrayList<>();
    /** Set for a running client's own connection: received payloads go to the client's receivers instead. */
    public @Nullable Minecraft client;
    private final List<CustomPacketPayload> incoming = new ArrayList<>();
    int shownChat, shownOverlay;

    Connection(MinecraftServer server, ServerPlayer player, String name, ModLoader loader) {
        super(server, player);
        this.name = name;
        this.loader = loader;
    }

    public static Connection of(ServerPlayer player) {
        return (Connection) player.connection;
    }

    /** The received payloads of one kind. */
    public <T extends CustomPacketPayload> List<T> received(Class<T> kind) {
        return received.stream().filter(kind::isInstance).map(kind::cast).toList();
    }

    /** The game packets sent to this player of one kind, oldest first. */
    public <T> List<T> sent(Class<T> kind) {
        return outgoing.stream().filter(kind::isInstance).map(kind::cast).toList();
    }

    /** Client to server: carried now, handled on the game thread at the start of the next tick. */
    public void sendToServer(CustomPacketPayload payload) {
        incoming.add(carry(payload, true));
    }

    /** Server to client. */
    void deliver(CustomPacketPayload payload) {
        CustomPacketPayload decoded = carry(payload, false);
        if (client != null) loader.handle(decoded, false, client.player);
        else received.add(decoded);
    }

    void handleIncoming() {
        List<CustomPacketPayload> batch = List.copyOf(incoming);
        incoming.clear();
        for (CustomPacketPayload payload : batch) loader.handle(payload, true, player);
    }

    /** Writes the type id and the payload with its type's codec, then reads them back as the other side does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private CustomPacketPayload carry(CustomPacketPayload payload, boolean toServer) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.server.registryAccess());
        ID.encode(buf, payload.type().id().toString());
        ((StreamCodec) codec(payload.type(), toServer)).encode(buf, payload);
        CustomPacketPayload decoded = codec(new CustomPacketPayload.Type<>(Identifier.tryParse(ID.decode(buf))), toServer).decode(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        return decoded;
    }

    private StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec(
            CustomPacketPayload.Type<?> type, boolean toServer) {
        var codec = loader.codec(type, toServer);
        if (codec == null) throw new IllegalStateException("Payload " + type.id() + " is not registered " + (toServer ? "serverbound" : "clientbound"));
        return codec;
    }
}
