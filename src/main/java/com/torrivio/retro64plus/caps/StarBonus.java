package com.torrivio.retro64plus.caps;

/**
 * Star bonus progression for the cap powers: collected Stars lengthen cap duration and shorten
 * the cap recharge, each by a capped percentage.
 */
public final class StarBonus {

    /** The last duration multiplier synced to this client; used only by tooltips. */
    public static float clientDuration = 1f;

    /** The last recharge multiplier synced to this client. */
    public static float clientRecharge = 1f;

    private StarBonus() {
    }

    /**
     * Returns the cap-time multiplier for a collected-Star count: one plus
     * {@code stars * percentPerStar} percent, capped at {@code maxPercent}.
     */
    public static double durationMultiplier(int stars, double percentPerStar, double maxPercent) {
        // Negative counts are treated as zero. Example: 10 Stars at 5 percent, capped at 30
        // percent, gives 1 + 30/100 = 1.3.
        int bonusStars = Math.max(0, stars);
        return 1.0 + Math.min(bonusStars * percentPerStar, maxPercent) / 100.0;
    }

    /**
     * Returns the multiplier applied to the cap recharge: one minus
     * {@code stars * percentPerStar} percent, capped at {@code maxPercent}, never below zero.
     */
    public static double rechargeMultiplier(int stars, double percentPerStar, double maxPercent) {
        int bonusStars = Math.max(0, stars);
        double reductionPercent = Math.min(bonusStars * percentPerStar, maxPercent);
        // The same example gives 0.7. A maxPercent of 100 or more can reach 0, which means no
        // recharge at all.
        return Math.max(0.0, 1.0 - reductionPercent / 100.0);
    }
}
