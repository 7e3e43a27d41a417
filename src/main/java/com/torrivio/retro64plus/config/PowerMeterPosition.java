package com.torrivio.retro64plus.config;

/** Where SM64's power meter sits. */
public enum PowerMeterPosition {
    /**
     * Saved by name; an unknown name loads as null, and clean() restores TOP.
     */
    TOP,
    HOTBAR
}
