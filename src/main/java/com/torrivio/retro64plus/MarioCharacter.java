package com.torrivio.retro64plus;

import java.util.Locale;

/**
 * The playable Mario characters & their skins.
 */
public enum MarioCharacter {
    MARIO,
    LUIGI,
    SKIN;

    /**
     * Kept above ALL_BITS, which reads it during class initialisation. values() would copy the
     * array on every call.
     */
    private static final MarioCharacter[] VALUES = values();
    /** A mask with every character's bit set. */
    public static final int ALL_BITS = (1 << VALUES.length) - 1;

    /** The character's id (its ordinal). */
    public int id() {
        return ordinal();
    }

    public static MarioCharacter byId(int id) {
        // Unknown ids fall back to MARIO, never null.
        return id >= 0 && id < VALUES.length ? VALUES[id] : MARIO;
    }

    /** Lowercase key, e.g. {@code "mario"}. */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * The key must not be null. Surrounding whitespace and case are ignored, and null is returned
     * when nothing matches.
     */
    public static MarioCharacter byKey(String key) {
        for (MarioCharacter c : VALUES) {
            if (c.key().equalsIgnoreCase(key.strip())) return c;
        }
        return null;
    }

    /** The next character in the ring (Mario → Luigi → skin → Mario). */
    public MarioCharacter next() {
        return VALUES[(ordinal() + 1) % VALUES.length];
    }

    /** This character's bit in an owned-characters mask. */
    public int bit() {
        // MARIO is 1, LUIGI 2 and SKIN 4, so ALL_BITS is 7. Reordering the constants changes
        // stored ids and masks.
        return 1 << ordinal();
    }
}
