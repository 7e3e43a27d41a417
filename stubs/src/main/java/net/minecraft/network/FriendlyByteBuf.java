// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: a ByteBuf that passes every call to its source buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.SwappedByteBuf;

import java.nio.ByteOrder;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends SwappedByteBuf {
    /**
     * Netty's SwappedByteBuf passes each call (indices included) to the buffer it wraps and swaps
     * the byte order; wrapping the little-endian view of the source swaps back, so this reads and
     * writes the source itself, big-endian like the game.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(source.order(ByteOrder.LITTLE_ENDIAN));
    }
}
