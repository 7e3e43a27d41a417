// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs: the basic stream codecs (big-endian, VarInts).
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Only a few of the game's codecs; the game's class holds many more.
 */
public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong, ByteBufCodecs::readVarLong);

    private ByteBufCodecs() {}

    /** 7 bits a byte, low bits first; at most 5 bytes. */
    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int n = 0; ; n++) {
            // Here and in readVarLong an overlong number throws IllegalStateException, where the
            // game throws a plain RuntimeException.
            if (n == 5) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << n * 7;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** Like writeVarInt; at most 10 bytes. */
    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static long readVarLong(ByteBuf buf) {
        long value = 0;
        for (int n = 0; ; n++) {
            if (n == 10) throw new IllegalStateException("VarLong too big");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << n * 7;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** A VarInt byte count and the UTF-8 bytes; more than maxLength chars fails both ways. */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        int maxBytes = maxLength * 3;
        return StreamCodec.of((buf, s) -> {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            // Throws IllegalArgumentException here, where the game throws Netty's
            // EncoderException; the checks on reading below throw IllegalStateException, where the
            // game throws DecoderException.
            if (s.length() > maxLength || bytes.length > maxBytes)
                throw new IllegalArgumentException("String too big (" + s.length() + " chars, max " + maxLength + ")");
            writeVarInt(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int length = readVarInt(buf);
            if (length < 0 || length > maxBytes) throw new IllegalStateException("String length " + length + " > " + maxBytes);
            byte[] bytes = new byte[length];
            buf.readBytes(bytes);
            String s = new String(bytes, StandardCharsets.UTF_8);
            if (s.length() > maxLength) throw new IllegalStateException("String too long (" + s.length() + " > " + maxLength + ")");
            return s;
        });
    }

    /** A boolean, then the value when present. */
    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    /** A VarInt count, then the elements; more than maxSize elements fails both ways. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> StreamCodec.of((buf, list) -> {
            // Same split as for strings: IllegalArgumentException and IllegalStateException here,
            // EncoderException and DecoderException in the game.
            if (list.size() > maxSize) throw new IllegalArgumentException(list.size() + " elements, max " + maxSize);
            writeVarInt(buf, list.size());
            for (V v : list) codec.encode(buf, v);
        }, buf -> {
            int count = readVarInt(buf);
            if (count < 0 || count > maxSize) throw new IllegalStateException(count + " elements, max " + maxSize);
            List<V> list = new ArrayList<>(Math.min(count, 65536));
            for (int i = 0; i < count; i++) list.add(codec.decode(buf));
            return list;
        });
    }
}
