package com.torrivio.retro64plus.caps;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A cap's recharge state, stored on the item stack. Both times are world game time in ticks.
 */
public record CapCharge(long usedAt, long readyAt) {

    /**
     * "used_at" and "ready_at" are the saved field names. Renaming them stops existing stacks from
     * decoding.
     */
    public static final Codec<CapCharge> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.fieldOf("used_at").forGetter(CapCharge::usedAt),
            Codec.LONG.fieldOf("ready_at").forGetter(CapCharge::readyAt)
    ).apply(i, CapCharge::new));

    public static final StreamCodec<ByteBuf, CapCharge> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, CapCharge::usedAt,
            ByteBufCodecs.VAR_LONG, CapCharge::readyAt,
            CapCharge::new
    );

    /** Client-side game time used by the item-bar and tooltip accessors. */
    public static volatile long clientTime;

    /** Whether the cap can be used at {@code now}. */
    public boolean ready(long now) {
        // A game time earlier than `usedAt` (time moved backwards) also counts as ready.
        return now >= readyAt || now < usedAt;
    }

    /** The recharge fraction at {@code now}: 0 just used, 1 ready. */
    public float progress(long now) {
        // If readyAt <= usedAt the divisor would be zero or negative, so such a charge reads as
        // fully ready. Example: usedAt 100, readyAt 300, now 200 gives 0.5.
        if (readyAt <= usedAt || now < usedAt) {
            return 1;
        }
        return Math.clamp((float) (now - usedAt) / (readyAt - usedAt), 0, 1);
    }
}
