/*
 * Keeps the client's copy of the Mario rules in static fields. set replaces all of them together,
 * and reset returns them to no forcing, Mario allowed and every character allowed. force reports
 * true only while Mario is also allowed.
 */
package com.torrivio.retro64plus.client;

import com.torrivio.retro64plus.MarioCharacter;
import com.torrivio.retro64plus.config.Retro64PlusConfig;

/**
 * The Mario rules as known on the client, with permissive defaults that {@link #reset()}
 * restores.
 */
final class MarioRules {
    private static boolean force;
    private static boolean allow = true;
    private static int allowedCharacters = MarioCharacter.ALL_BITS;

    private MarioRules() {}

    static void set(boolean forceMario, boolean allowMario, int characters) {
        force = forceMario;
        allow = allowMario;
        // A mask with no bit inside ALL_BITS, such as 0, falls back to Mario's bit alone, so at
        // least one character stays allowed.
        allowedCharacters = (characters & MarioCharacter.ALL_BITS) != 0 ? characters : MarioCharacter.MARIO.bit();
    }

    static void reset() {
        set(false, true, MarioCharacter.ALL_BITS);
    }

    static boolean force() {
        return force && allow;
    }

    static boolean allow() {
        return allow;
    }

    static boolean allowed(MarioCharacter character) {
        return (allowedCharacters & character.bit()) != 0;
    }

    static MarioCharacter character() {
        var chosen = Retro64PlusConfig.client().characterChoice();
        // When the configured choice is barred, the index of the lowest set bit is passed to byId;
        // for example, a mask of 0b110 gives 1.
        return allowed(chosen) ? chosen : MarioCharacter.byId(Integer.numberOfTrailingZeros(allowedCharacters));
    }
}
