package com.torrivio.retro64plus.client;

import com.torrivio.retro64plus.caps.MarioCap;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

// Client copy of the game ticks at which each cap runs out.
final class ClientCaps {

    /**
     * Indexed by cap ordinal. A value of 0 means the cap was never granted.
     */
    private static final long[] END = new long[MarioCap.values().length];

    private ClientCaps() {}

    /**
     * Only these three slots are written; any other cap keeps its previous value.
     */
    static void set(long wingEndTick, long metalEndTick, long vanishEndTick) {
        END[MarioCap.WING.ordinal()] = wingEndTick;
        END[MarioCap.METAL.ordinal()] = metalEndTick;
        END[MarioCap.VANISH.ordinal()] = vanishEndTick;
    }

    // Clears all cap timers.
    static void reset() {
        Arrays.fill(END, 0);
    }

    static int left(MarioCap cap) {
        long end = END[cap.ordinal()];
        ClientLevel level = Minecraft.getInstance().level;
        if (end == 0 || level == null) return 0; // tick 0 means never granted
        // Example: an end of 1200 at game time 1000 gives 200. A past end gives 0, and huge gaps
        // are capped at Integer.MAX_VALUE.
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, end - level.getGameTime()));
    }

    static boolean has(MarioCap cap) {
        return left(cap) > 0;
    }

    /**
     * Returns 0 when no cap is active.
     */
    static int longest() {
        int most = 0;
        for (MarioCap cap : MarioCap.values()) most = Math.max(most, left(cap));
        return most;
    }

    static int flags() {
        int flags = 0;
        for (MarioCap cap : MarioCap.values()) {
            if (has(cap)) flags |= cap.flag;
        }
        return flags;
    }

    // Flags of the caps hidden this frame while they flicker, at 1.5 frames per tick.
    static int hiddenFlags(int framesIntoTick) {
        int hidden = 0;
        for (MarioCap cap : MarioCap.values()) {
            int left = left(cap);
            // Ticks left become frames: 10 ticks with 1 frame into the tick gives 10 * 3 / 2 - 1 =
            // 14.
            if (left > 0 && MarioCap.flickersOff(left * 3 / 2 - framesIntoTick)) hidden |= cap.flag;
        }
        return hidden;
    }

    // Metal cap music takes priority over the other caps.
    static int music() {
        // Checked before the loop so enum order can't put another cap's music first. With no cap
        // active the result is -1.
        if (has(MarioCap.METAL)) return MarioCap.METAL.music;
        for (MarioCap cap : MarioCap.values()) {
            if (has(cap)) return cap.music;
        }
        return -1;
    }

    // Remaining ticks of each cap, for debugging.
    static String debugState() {
        return String.format(Locale.ROOT, "caps wing %d metal %d vanish %d",
                left(MarioCap.WING), left(MarioCap.METAL), left(MarioCap.VANISH));
    }
}
