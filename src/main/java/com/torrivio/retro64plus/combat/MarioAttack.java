/*
 * Works out which attack a movement state produces, from an action id, flag bits, facing, velocity
 * and the offset to the target. It also gives each attack its damage, knockback and reach.
 * determine picks at most one attack, possibleIn checks only the action side, and byId maps an
 * ordinal back to a constant.
 */
package com.torrivio.retro64plus.combat;

import com.torrivio.retro64plus.sm64.Actions;

import org.jetbrains.annotations.Nullable;

/*
 * Kinds of attack Mario can deal, each with its damage and knockback.
 */
public enum MarioAttack {
   PUNCH(4.0F, 0.4F),
   KICK(6.0F, 0.6F),
   TRIP(4.0F, 0.4F),
   GROUND_POUND(7.0F, 0.5F),
   SLIDE_KICK(5.0F, 0.6F),
   FAST_ATTACK(5.0F, 0.5F),
   STOMP(5.0F, 0.2F);

   /**
    * Flag bits tested against the flags argument of determine.
    */
   public static final int MARIO_PUNCHING = 1 << 20;
   public static final int MARIO_KICKING = 1 << 21;
   public static final int MARIO_TRIPPING = 1 << 22;

   private static final float FAST_SPEED = 26.0F;
   private static final double PUNCH_ARC = Math.PI / 2.0;
   private static final double TRIP_ARC = Math.PI / 2.0;
   /**
    * Cached once because values() returns a new array on each call.
    */
   private static final MarioAttack[] VALUES = values();

   public final float damage;
   public final float knockback;

   MarioAttack(final float damage, final float knockback) {
      this.damage = damage;
      this.knockback = knockback;
   }

   /**
    * Looks up by ordinal; ids outside 0 to six give null.
    */
   public static @Nullable MarioAttack byId(final int id) {
      return id >= 0 && id < VALUES.length ? VALUES[id] : null;
   }

   // Works out which attack the given state deals; null when there is none.
   public static @Nullable MarioAttack determine(
      final int action,
      final int flags,
      final double faceAngle,
      final float velX,
      final float velY,
      final float velZ,
      final double dx,
      final double dz,
      final boolean fromAbove
   ) {
      MarioAttack attack = null;
      // Every attack except stomp is considered only when Actions.has reports 8388608 for the
      // action.
      if (Actions.has(action, 8388608)) {
         if (action == 8389504 || action == 8389719 || action == 25168044) {
            // Angle between the facing and the direction to the target, folded into 0 to π; x goes
            // through sin and z through cos, matching forwardSpeed.
            final double bearing = Math.abs(wrap(Math.atan2(dx, dz) - faceAngle));
            if ((flags & MARIO_PUNCHING) != 0 && bearing <= PUNCH_ARC) {
               attack = PUNCH;
            }
            // These checks run in sequence, so when several flags are set the later one wins: trip
            // over kick over punch.
            if ((flags & MARIO_KICKING) != 0 && bearing <= PUNCH_ARC) {
               attack = KICK;
            }
            if ((flags & MARIO_TRIPPING) != 0 && bearing <= TRIP_ARC) {
               attack = TRIP;
            }
         } else if (action == 8390825 || action == 276826276) {
            // Only counts while moving downwards.
            if (velY < 0.0F) {
               attack = GROUND_POUND;
            }
         } else if (action == 8389180 || action == 411042360) {
            attack = GROUND_POUND;
         } else if (action == 25168042 || action == 8389722) {
            attack = SLIDE_KICK;
         } else if (Actions.has(action, 65536)) {
            attack = KICK;
         } else if (Math.abs(forwardSpeed(faceAngle, velX, velZ)) >= FAST_SPEED) {
            attack = FAST_ATTACK;
         }
      }
      // Stomp is a fallback, used only when nothing else matched.
      if (attack == null && Actions.has(action, 2048) && velY < 0.0F && fromAbove) {
         attack = STOMP;
      }
      return attack;
   }

   /*
    * Whether this attack can come from the given action. Mirrors `determine`'s action checks.
    */
   public boolean possibleIn(final int action) {
      return switch (this) {
         case PUNCH, TRIP -> action == 8389504 || action == 8389719 || action == 25168044;
         case KICK -> action == 8389504 || action == 8389719 || action == 25168044 || Actions.has(action, 65536);
         case GROUND_POUND -> action == 8390825 || action == 8389180 || action == 276826276 || action == 411042360;
         case SLIDE_KICK -> action == 25168042 || action == 8389722;
         // Accepts any action that passes the outer check in determine, without its speed test.
         case FAST_ATTACK -> Actions.has(action, 8388608);
         case STOMP -> Actions.has(action, 2048);
      };
   }

   // Hit reach of this attack.
   public double reach() {
      return switch (this) {
         case PUNCH, KICK, TRIP -> 1.0;
         case STOMP -> 0.0;
         default -> 0.2;
      };
   }

   /**
    * Projects velocity onto the facing: at faceAngle 0 this is velZ, and at π/2 it is velX.
    */
   static double forwardSpeed(final double faceAngle, final float velX, final float velZ) {
      return velX * Math.sin(faceAngle) + velZ * Math.cos(faceAngle);
   }

   /**
    * Normalises into -π to π; for example 3π/2 becomes -π/2, a bearing of about 1.57 that still
    * lies within PUNCH_ARC.
    */
   private static double wrap(final double angle) {
      return Math.atan2(Math.sin(angle), Math.cos(angle));
   }
}
