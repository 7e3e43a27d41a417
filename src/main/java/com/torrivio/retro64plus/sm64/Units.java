package com.torrivio.retro64plus.sm64;

/**
 * Conversions between Minecraft blocks and SM64 units, at 110 units to the block.
 */
public final class Units {

    /** SM64 units per Minecraft block. */
    public static final float PER_BLOCK = 110.0f;

    private Units() {}

    public static float toSm64(double blocks) {
        // Narrowed to float: 1.5 blocks gives 165 units.
        return (float) (blocks * PER_BLOCK);
    }

    public static double toBlocks(float units) {
        return units / PER_BLOCK;
    }

    /** The native angle value for an angle in radians: the library takes radians too. */
    public static float nativeAngle(double radians) {
        return (float) radians;
    }
}
