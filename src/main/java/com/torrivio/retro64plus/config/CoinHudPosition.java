package com.torrivio.retro64plus.config;

/** Where the coin counter sits. */
public enum CoinHudPosition {
    /**
     * Saved by name; a name Gson doesn't know loads as null, which clean() turns into TOP_LEFT.
     */
    TOP_LEFT, TOP_RIGHT, HIDDEN
}
