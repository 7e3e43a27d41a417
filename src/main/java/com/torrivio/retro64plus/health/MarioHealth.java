package com.torrivio.retro64plus.health;

/**
 * Pure maths for the SM64 health wedge. Health is {@value #SEGMENTS} discrete
 * wedges of {@value #SEGMENT} units; 0x00FF is the dead value and {@value #FULL}
 * is full health. Pure Java: does not use Minecraft classes.
 */
public final class MarioHealth {
    public static final int SEGMENTS = 8;
    public static final int SEGMENT = 0x100; // 256
    public static final int FULL = 0x880; // 2176
    public static final short DEAD = (short) 0xFF;

    /** Wedges regained per tick at the water surface. */
    public static final double SURFACE_HEAL_SEGMENTS_PER_TICK = 0.15234375;

    /** Depth of the water surface band, in blocks. */
    public static final double SURFACE_DEPTH = 1.0909090909090908;

    /** Units healed by a coin (half a wedge). */
    public static final int COIN_HEAL = SEGMENT / 2;

    /** Coin healing applied per tick, in units. */
    public static final double COIN_HEAL_PER_TICK = 96.0;

    private MarioHealth() {
    }

    /** SM64 health wedges at the given health fraction; any health rounds up to at least one wedge. */
    public static int segments(float health, float maxHealth) {
        if (health <= 0.0F || maxHealth <= 0.0F) return 0;
        // The 1e-4 stops float noise from pushing an exact multiple up a wedge; e.g. 10 of 20
        // health gives 4, and 1 of 20 gives ceil(0.4) = 1.
        return Math.clamp((int) Math.ceil(SEGMENTS * health / maxHealth - 1e-4), 1, SEGMENTS);
    }

    /** SM64 health value from vanilla health; never below one wedge while alive. */
    public static short sm64Health(float health, float maxHealth, boolean dead) {
        if (dead) return DEAD;
        // Health sits mid-wedge: 4 wedges gives 4*256+128 = 1152, and 8 gives 2176, which is FULL.
        return (short) (Math.max(1, segments(health, maxHealth)) * SEGMENT + SEGMENT / 2);
    }

    /** Vanilla health equivalent to the given SM64 health units. */
    public static float toHealth(double units, float maxHealth) {
        // Inverse of the wedge scale: 1024 units at 20 max health is 4 wedges, which is 10.0
        // health.
        return (float) (units / SEGMENT * maxHealth / SEGMENTS);
    }

    /**
     * Vanilla health points to SM64 wedges of loss: proportional to the damage as a
     * fraction of maximum health, with a floor of one wedge.
     */
    public static int toSegments(float damage, float maxHealth) {
        // A non-positive max health still costs one wedge.
        if (maxHealth <= 0.0F) return 1;
        // e.g. 5 damage at 20 max health is round(2.0) = 2 wedges, and 0.5 damage still costs 1.
        return Math.max(1, Math.round(damage * SEGMENTS / maxHealth));
    }
}
