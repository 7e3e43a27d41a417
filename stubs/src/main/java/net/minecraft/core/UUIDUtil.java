// Stand-in for Minecraft's net.minecraft.core.UUIDUtil: UUID codecs (four ints, most significant first).
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.UUID;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.INT.listOf().xmap(ints -> {
        // Throws on a wrong count; Minecraft's codec returns a decode error.
        if (ints.size() != 4) throw new IllegalStateException("UUID needs 4 ints, got " + ints);
        return new UUID((long) ints.get(0) << 32 | ints.get(1) & 0xFFFFFFFFL, (long) ints.get(2) << 32 | ints.get(3) & 0xFFFFFFFFL);
    }, uuid -> List.of((int) (uuid.getMostSignificantBits() >> 32), (int) uuid.getMostSignificantBits(),
            (int) (uuid.getLeastSignificantBits() >> 32), (int) uuid.getLeastSignificantBits()));

    private UUIDUtil() {}
}
