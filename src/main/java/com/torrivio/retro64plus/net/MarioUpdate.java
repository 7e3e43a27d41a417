package com.torrivio.retro64plus.net;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** A Mario pose together with the sounds that go with it. */
public record MarioUpdate(MarioPose pose, List<Integer> sounds) {
    /** Most sounds one update can carry. */
    public static final int MAX_SOUNDS = 32;

    /**
     * A sound list longer than MAX_SOUNDS makes encoding or decoding fail instead of being cut
     * short. Each sound takes a fixed 4 bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, MarioUpdate> CODEC = StreamCodec.composite(
            MarioPose.CODEC, MarioUpdate::pose,
            ByteBufCodecs.INT.apply(ByteBufCodecs.list(MAX_SOUNDS)), MarioUpdate::sounds,
            MarioUpdate::new);
}
