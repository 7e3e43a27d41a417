package com.torrivio.retro64plus.caps;

import org.jetbrains.annotations.Nullable;

/**
 * The three power caps.
 */
public enum MarioCap {
    /**
     * ticks run at 20 per second: WING 1200 is 60 s, METAL and VANISH 400 are 20 s. byId uses
     * ordinals, so the order of the constants matters.
     */
    WING("wing_cap", 8, 1200, 14),
    METAL("metal_cap", 4, 400, 15),
    VANISH("vanish_cap", 2, 400, 14);

    public final String itemName;
    public final int flag;
    public final int ticks;
    public final int music;

    MarioCap(String itemName, int flag, int ticks, int music) {
        this.itemName = itemName;
        this.flag = flag;
        this.ticks = ticks;
        this.music = music;
    }

    public static @Nullable MarioCap byId(int id) {
        // Out-of-range ids give null, unlike MarioCharacter.byId.
        return id >= 0 && id < values().length ? values()[id] : null;
    }

    /**
     * Bit mask over the last 64 remaining frames of a cap; a set bit at index {@code framesLeft}
     * means the cap flickers off on that frame.
     */
    public static final long FLICKER_FRAMES = 4919132088078521685L;

    /** Whether a remaining-frame count falls on an off frame of the expiring flicker. */
    public static boolean flickersOff(int framesLeft) {
        // The range check is required because Java masks a long shift count to six bits. Without
        // it, 64 would read bit 0.
        return framesLeft >= 0 && framesLeft < 64 && (FLICKER_FRAMES >>> framesLeft & 1L) != 0;
    }
}
