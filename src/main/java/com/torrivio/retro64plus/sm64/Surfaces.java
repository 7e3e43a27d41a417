/*
 * Short codes for SM64 surface and terrain types; the two sets reuse the same values, such as
 * 0x0000 meaning DEFAULT or TERRAIN_GRASS, so a code means nothing without knowing which kind of
 * field it fills.
 */
package com.torrivio.retro64plus.sm64;

/** SM64 {@code SurfaceType} and {@code TerrainType} values. */
public final class Surfaces {
    public static final short DEFAULT = 0x0000;
    public static final short BURNING = 0x0001;
    public static final short VERY_SLIPPERY = 0x0013;
    public static final short SLIPPERY = 0x0014;
    public static final short NOT_SLIPPERY = 0x0015;
    public static final short SHALLOW_QUICKSAND = 0x0021;
    public static final short DEEP_QUICKSAND = 0x0022;
    public static final short INSTANT_QUICKSAND = 0x0023;
    public static final short ICE = 0x002E;
    public static final short VANISH_CAP_WALLS = 0x007B;

    /**
     * Terrain codes restart at zero and run without gaps up to TERRAIN_SLIDE.
     */
    public static final short TERRAIN_GRASS = 0x0000;
    public static final short TERRAIN_STONE = 0x0001;
    public static final short TERRAIN_SNOW = 0x0002;
    public static final short TERRAIN_SAND = 0x0003;
    public static final short TERRAIN_SPOOKY = 0x0004;
    public static final short TERRAIN_WATER = 0x0005;
    public static final short TERRAIN_SLIDE = 0x0006;

    private Surfaces() {}
}
