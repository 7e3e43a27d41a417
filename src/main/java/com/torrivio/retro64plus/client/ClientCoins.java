package com.torrivio.retro64plus.client;

import com.torrivio.retro64plus.caps.StarBonus;

// This stores data-only counts on the client for the HUD, kept separate from the drawing code.
public final class ClientCoins {

    private static int coins;
    private static int stars;

    private ClientCoins() {}

    static void set(int newCoins) {
        // Negative counts are stored as 0.
        coins = Math.max(0, newCoins);
    }

    static void setStars(int newStars) {
        // Negative totals are stored as 0.
        stars = Math.max(0, newStars);
    }

    public static int coins() {
        return coins;
    }

    public static int stars() {
        return stars;
    }

    // Clears the counts and the star bonuses.
    static void reset() {
        coins = 0;
        stars = 0;
        // The star bonus multipliers go back to 1.0 here. They are set by the star count payload.
        StarBonus.clientDuration = 1.0f;
        StarBonus.clientRecharge = 1.0f;
    }
}
