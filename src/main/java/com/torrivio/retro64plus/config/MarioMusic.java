package com.torrivio.retro64plus.config;

/** The SM64 tracks a Mario player may hear, or {@link #OFF}. */
public enum MarioMusic {
    /**
     * Files store the constant's name, not its sequence id.
     */
    OFF(-1),
    BOB_OMB_BATTLEFIELD(3),
    INSIDE_THE_CASTLE_WALLS(4),
    DIRE_DIRE_DOCKS(5),
    LETHAL_LAVA_LAND(6),
    SNOW_MOUNTAIN(8),
    SLIDER(9),
    HAUNTED_HOUSE(10),
    HAZY_MAZE_CAVE(12),
    KOOPA_ROAD(17);

    /** The sequence id to hand the engine, or -1 for none. */
    public final int sequence;

    MarioMusic(int sequence) {
        this.sequence = sequence;
    }
}
