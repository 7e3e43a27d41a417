/*
 * Checks the mod's pure rule functions by calling them directly. Each test feeds fixed inputs and
 * asserts the exact result, so a change to any formula or table behind them shows up here.
 */
package com.torrivio.retro64plus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrivio.retro64plus.caps.MarioCap;
import com.torrivio.retro64plus.caps.StarBonus;
import com.torrivio.retro64plus.combat.MarioAttack;
import com.torrivio.retro64plus.health.MarioHealth;

import org.junit.jupiter.api.Test;

/** The pure rules: health wedges, attacks, star bonuses, cap flicker and characters. */
class RulesTest {
    @Test
    void healthWedges() {
        // Health over max maps to eight wedges: half of 20 gives 4, any nonzero health keeps at
        // least 1, overflow is held at 8, and zero health or a zero max gives 0.
        assertEquals(4, MarioHealth.segments(10, 20));
        assertEquals(1, MarioHealth.segments(1, 20));
        assertEquals(8, MarioHealth.segments(30, 20));
        assertEquals(0, MarioHealth.segments(0, 20));
        assertEquals(0, MarioHealth.segments(5, 0));
        // 8 * 2.45f / 2.8f is 7.0000005 in floats: still 7 wedges.
        assertEquals(7, MarioHealth.segments(2.45F, 2.8F));

        // The conversion to SM64 health pins half health at 1152 and zero at 384; the dead flag
        // overrides health and gives DEAD even at full.
        assertEquals(1152, MarioHealth.sm64Health(10, 20, false));
        assertEquals(MarioHealth.FULL, MarioHealth.sm64Health(20, 20, false));
        assertEquals(384, MarioHealth.sm64Health(0, 20, false));
        assertEquals(MarioHealth.DEAD, MarioHealth.sm64Health(20, 20, true));

        assertEquals(10.0F, MarioHealth.toHealth(1024, 20));
        // toSegments rounds up, so 7 of 20 gives 3, and unlike segments it never drops below 1,
        // even for a zero max.
        assertEquals(2, MarioHealth.toSegments(5, 20));
        assertEquals(3, MarioHealth.toSegments(7, 20));
        assertEquals(1, MarioHealth.toSegments(0.5F, 20));
        assertEquals(1, MarioHealth.toSegments(5, 0));
    }

    @Test
    void attackIdsAndActions() {
        assertEquals(MarioAttack.PUNCH, MarioAttack.byId(0));
        assertEquals(MarioAttack.STOMP, MarioAttack.byId(6));
        // Ids past either end, 7 and -1, give null rather than wrapping around.
        assertNull(MarioAttack.byId(7));
        assertNull(MarioAttack.byId(-1));

        // What each kind is turned away in; everyAttackDealtIsPossibleInItsAction covers the rest.
        assertFalse(MarioAttack.PUNCH.possibleIn(8390825));
        assertFalse(MarioAttack.GROUND_POUND.possibleIn(8389504));
        assertFalse(MarioAttack.SLIDE_KICK.possibleIn(8389180));
        assertFalse(MarioAttack.FAST_ATTACK.possibleIn(2048));
        assertFalse(MarioAttack.STOMP.possibleIn(8388608));
    }

    @Test
    void everyAttackDealtIsPossibleInItsAction() {
        // The server turns away hits possibleIn rejects, so it must accept whatever determine gives.
        int[] actions = {8389504, 8389719, 25168044, 8390825, 276826276, 8389180, 411042360, 25168042,
                8389722, 8388608 | 65536, 8388608, 2048, 8388608 | 2048};
        int flags = MarioAttack.MARIO_PUNCHING | MarioAttack.MARIO_KICKING | MarioAttack.MARIO_TRIPPING;
        for (int action : actions) {
            // Each action is tried with no flags, punching alone, kicking alone and all three
            // flags together; a null result also passes.
            for (int f : new int[] {0, MarioAttack.MARIO_PUNCHING, MarioAttack.MARIO_KICKING, flags}) {
                MarioAttack attack = MarioAttack.determine(action, f, 0, 0, -1, 30, 0, 1, true);
                // The message names both the attack and the action, so a failure points at the
                // exact pair.
                assertTrue(attack == null || attack.possibleIn(action), attack + " in " + action);
            }
        }
    }

    @Test
    void starBonuses() {
        // Ten stars lengthen durations by 30 percent and shorten recharge by the same, and two
        // stars lengthen durations by 10 percent.
        assertEquals(1.3, StarBonus.durationMultiplier(10, 5, 30), 1e-9);
        assertEquals(1.1, StarBonus.durationMultiplier(2, 5, 30), 1e-9);
        // A negative star count gives exactly the neutral 1.0 for both multipliers, and recharge
        // can fall all the way to 0.0.
        assertEquals(1.0, StarBonus.durationMultiplier(-3, 5, 30));
        assertEquals(0.7, StarBonus.rechargeMultiplier(10, 5, 30), 1e-9);
        assertEquals(1.0, StarBonus.rechargeMultiplier(-3, 5, 30));
        assertEquals(0.0, StarBonus.rechargeMultiplier(5, 30, 150));
    }

    @Test
    void capFlickersOffOnTheMaskedFrames() {
        // FLICKER_FRAMES is 0x4444449249255555: bits 0 and 62 set, 1 and 63 clear.
        assertTrue(MarioCap.flickersOff(0));
        assertFalse(MarioCap.flickersOff(1));
        assertTrue(MarioCap.flickersOff(62));
        assertFalse(MarioCap.flickersOff(63));
        // Out of range: a shift by 64 would read bit 0, and by -2 bit 62.
        assertFalse(MarioCap.flickersOff(64));
        assertFalse(MarioCap.flickersOff(-2));
    }

    @Test
    void characters() {
        assertEquals(MarioCharacter.MARIO, MarioCharacter.byKey("mario"));
        // byKey trims surrounding spaces and ignores case, and an unknown key gives null.
        assertEquals(MarioCharacter.LUIGI, MarioCharacter.byKey(" LUIGI "));
        assertNull(MarioCharacter.byKey("bowser"));
        // next cycles through the three characters and wraps back to MARIO.
        assertEquals(MarioCharacter.LUIGI, MarioCharacter.MARIO.next());
        assertEquals(MarioCharacter.SKIN, MarioCharacter.LUIGI.next());
        assertEquals(MarioCharacter.MARIO, MarioCharacter.SKIN.next());
        // Each character has its own single bit, and ALL_BITS is their union, 7.
        assertEquals(1, MarioCharacter.MARIO.bit());
        assertEquals(2, MarioCharacter.LUIGI.bit());
        assertEquals(4, MarioCharacter.SKIN.bit());
        assertEquals(7, MarioCharacter.ALL_BITS);
    }
}
