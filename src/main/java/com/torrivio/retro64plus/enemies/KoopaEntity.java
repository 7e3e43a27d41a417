/*
 * Runs a Koopa enemy that loses its shell to Mario's attacks and tries to win it back. Three
 * synched values (the shell flag, the state code and the squish flag) are written on the server
 * and read by the client animation code. The server tick counts down intangibility and returns
 * LYING or DIVING to NORMAL after a fixed number of ticks, once the Koopa is on the ground.
 * onMarioAttack strips the shell and spawns a loose KoopaShellEntity, or, when already unshelled,
 * hurts the Koopa for more than its health. SeekShellGoal then walks to the nearest loose shell
 * and sets DIVING, and the tick puts the shell back on when the Koopa touches it.
 */
package com.torrivio.retro64plus.enemies;

import com.torrivio.retro64plus.coins.Coins;
import com.torrivio.retro64plus.combat.MarioAttack;
import com.torrivio.retro64plus.sm64.Units;
import com.torrivio.retro64plus.util.Compat;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The Koopa: a small state machine with NORMAL walking, LYING after losing its shell,
 * and DIVING across the ground into a loose shell to put it back on.
 */
public class KoopaEntity extends Monster implements Sm64Enemy {
    public static final float SCALE = 2.0F;

    /**
     * State codes kept in the synched STATE value; tick, both goals and the client animation all
     * compare against these.
     */
    public static final int NORMAL = 0;
    public static final int LYING = 1;
    public static final int DIVING = 2;

    /**
     * Custom entity event ids sent through broadcastEntityEvent and turned into sounds by
     * handleEntityEvent; they differ from the id 3 handled there.
     */
    private static final byte EVENT_DAMAGE = 100;
    private static final byte EVENT_SQUISH = 101;
    /** Flee distance from a nearby player while shelled. */
    private static final double FLEE_START = 2.727272727272727;
    /**
     * Radius for an unshelled Koopa's player check, for an attacker to count, and for ending any
     * flee; a shelled Koopa only starts fleeing from a player inside FLEE_START.
     */
    private static final double FLEE_STOP = 7.2727272727272725;
    /**
     * Each side of the Koopa's bounding box is grown by this much when looking for loose shells.
     */
    private static final double SHELL_SEARCH = 16.0;
    /**
     * Below this distance SeekShellGoal stops pathing and launches a dive.
     */
    private static final double DIVE_RANGE = 2.5;
    /** Horizontal speed of the Koopa when its shell is knocked off. */
    private static final double KNOCK_SPEED = 0.2727272727272727;
    /**
     * LYING lasts at least this many ticks and then waits for ground contact; tryTakeShell starts
     * the count at half of it.
     */
    private static final int LYING_TICKS = 40;
    private static final int DIVE_TICKS = 25;
    /**
     * Ticks after losing the shell during which further Mario attacks are absorbed.
     */
    private static final int INTANGIBLE_TICKS = 7;

    /**
     * Synched so the client can choose poses and blink lengths; it is also the only value saved to
     * disk.
     */
    private static final EntityDataAccessor<Boolean> SHELLED =
            SynchedEntityData.defineId(KoopaEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.defineId(KoopaEntity.class, EntityDataSerializers.INT);
    /**
     * Set by a stomp or ground pound on an unshelled Koopa, and cleared again if that hit fails.
     */
    private static final EntityDataAccessor<Boolean> SQUISHED =
            SynchedEntityData.defineId(KoopaEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Server-only count of ticks since the last setState; tryTakeShell also sets it directly.
     */
    private int stateTicks;
    private int intangibleTicks;

    // --- client animation: frames advance 1.5 per tick
    public int animation = 7;
    /**
     * Current and previous animation frame, advanced by tickClient and both reset to zero whenever
     * the animation changes.
     */
    public float animFrames, lastAnimFrames;
    /**
     * Remaining ticks of the current blink; nextBlink counts down to the next one.
     */
    public int blinkTicks;
    private int nextBlink = 40;

    public KoopaEntity(EntityType<? extends KoopaEntity> type, Level level) {
        super(type, level);
        xpReward = 3;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, 0.0)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: shell seeking outranks fleeing, and both claim MOVE, so only one of
        // them steers at a time.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new SeekShellGoal());
        goalSelector.addGoal(2, new FleeGoal());
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.4));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A fresh Koopa starts shelled and in NORMAL.
        builder.define(SHELLED, true);
        builder.define(STATE, NORMAL);
        builder.define(SQUISHED, false);
    }

    public boolean shelled() {
        return entityData.get(SHELLED);
    }

    public int state() {
        return entityData.get(STATE);
    }

    /** Set when a stomp from above kills it. */
    public boolean squished() {
        return entityData.get(SQUISHED);
    }

    /**
     * Every state change restarts stateTicks, so the LYING and DIVING timers count from the moment
     * of the switch.
     */
    private void setState(int state) {
        entityData.set(STATE, state);
        stateTicks = 0;
    }

    @Override
    public int coins() {
        return 1;
    }

    @Override
    protected boolean isImmobile() {
        // Only steers itself in the normal state; lying and diving keep their own motion.
        return super.isImmobile() || state() != NORMAL;
    }

    @Override
    public void tick() {
        super.tick();
        // The client only animates; all state timing below runs on the server.
        if (level().isClientSide()) {
            tickClient();
            return;
        }
        if (intangibleTicks > 0) {
            intangibleTicks--;
        }
        stateTicks++;
        int state = state();
        // Example: when hit at stateTicks 0 it becomes LYING; stateTicks reaches 40 forty ticks
        // later, but if the knock still has it airborne, the switch waits until it lands.
        if (state == LYING && stateTicks >= LYING_TICKS && onGround()) {
            setState(NORMAL);
        }
        if (state == DIVING) {
            // A dive without a shell checks for contact every tick; success switches to LYING,
            // which ends the dive.
            if (!shelled()) {
                tryTakeShell();
            }
            if (stateTicks >= DIVE_TICKS && onGround()) {
                setState(NORMAL);
            }
        }
    }

    /** A dive into a loose shell puts it back on. */
    private void tryTakeShell() {
        // Only shells overlapping the bounds grown by 0.3 on each side count; if several touch,
        // the first one in the list is taken.
        List<KoopaShellEntity> shells = level().getEntitiesOfClass(
                KoopaShellEntity.class, getBoundingBox().inflate(0.3), Entity::isAlive);
        if (shells.isEmpty()) return;
        shells.getFirst().discard();
        entityData.set(SHELLED, true);
        setState(LYING);
        // Example: with LYING_TICKS at 40 the count starts at 20, so tick returns the Koopa to
        // NORMAL 20 ticks later if it is grounded.
        stateTicks = LYING_TICKS / 2; // lies for the remaining half only
        // Halves the horizontal dive speed on pickup and keeps the vertical motion.
        setDeltaMovement(getDeltaMovement().multiply(0.5, 1.0, 0.5));
    }

    /**
     * Returns true on every path, so each Mario attack counts as handled here.
     */
    @Override
    public boolean onMarioAttack(ServerPlayer player, MarioAttack attack) {
        // Briefly intangible after losing its shell: the hit is absorbed.
        if (intangibleTicks > 0) {
            return true;
        }
        // Stomps and ground pounds count as hits from above; this decides both the knock direction
        // and the squish.
        boolean fromAbove = attack == MarioAttack.STOMP || attack == MarioAttack.GROUND_POUND;
        if (shelled()) {
            // A shelled Koopa loses its shell instead of taking damage.
            entityData.set(SHELLED, false);
            setState(LYING);
            intangibleTicks = INTANGIBLE_TICKS;
            // Stops the current path; isImmobile already blocks steering while LYING, so only the
            // knock velocity moves it.
            getNavigation().stop();
            // Clients play the damage sound through handleEntityEvent.
            level().broadcastEntityEvent(this, EVENT_DAMAGE);
            // The loose shell spawns at the Koopa's feet and is marked to expire; SeekShellGoal
            // can find it later.
            KoopaShellEntity shell = new KoopaShellEntity(level(), position()).knockedOff();
            level().addFreshEntity(shell);
            // Hits from above knock it forward along its own facing; other hits push it
            // away from the attacker.
            Vec3 away = fromAbove
                    ? Vec3.directionFromRotation(0.0F, getYRot())
                    : position().subtract(player.position());
            // Keeps only the horizontal part; a player standing straight above gives a near-zero
            // vector, which the next check replaces with +Z so normalize has a length to work
            // with.
            away = away.multiply(1.0, 0.0, 1.0);
            if (away.lengthSqr() < 1.0E-6) away = new Vec3(0.0, 0.0, 1.0);
            // Example: away (3, 0, 4) normalizes to (0.6, 0, 0.8) and scales to about (0.164, 0,
            // 0.218).
            away = away.normalize().scale(KNOCK_SPEED);
            setDeltaMovement(away.x, 0.2, away.z);
            // atan2(-x, z) in degrees is the yaw that Vec3.directionFromRotation maps back to this
            // heading, so the Koopa faces the way it flies.
            setYRot((float) Math.toDegrees(Math.atan2(-away.x, away.z)));
            // Pushes the new velocity to clients without waiting for the regular position update.
            needsSync = true;
            player.setLastHurtMob(this);
            return true;
        }
        // Set before hurting, so the flag is already true while the damage and death run.
        if (fromAbove) {
            entityData.set(SQUISHED, true);
        }
        // Example: at 10 health the damage is 110.
        boolean hit = Compat.hurt(this, player.damageSources().playerAttack(player),
                getHealth() + 100.0F); // always more than its remaining health
        if (fromAbove && hit) {
            level().broadcastEntityEvent(this, EVENT_SQUISH);
        }
        if (fromAbove && !hit) {
            entityData.set(SQUISHED, false); // nothing to squish
        }
        // Knockback strength is 1.5 times the attack's own value; it is skipped when the player
        // stands straight above.
        if (hit && !fromAbove) {
            Vec3 away = position().subtract(player.position()).multiply(1.0, 0.0, 1.0);
            if (away.lengthSqr() > 1.0E-6) {
                away = away.normalize();
                Compat.knockback(this, attack.knockback * 1.5, -away.x, -away.z);
            }
        }
        player.setLastHurtMob(this);
        return true;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Drops coins() coins half a block above its feet, in addition to the normal loot.
        Coins.burst(level, position().add(0.0, 0.5, 0.0), coins());
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the shell flag is saved; state and timers start again as NORMAL and zero after a
        // load.
        output.putBoolean("Shelled", shelled());
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key means shelled, matching the synched default.
        entityData.set(SHELLED, input.getBooleanOr("Shelled", true));
    }

    @Nullable
    private Player nearbyPlayer(double range) {
        // Only the single nearest player in range is checked; if that player is a spectator or
        // dead, the result is null.
        Player player = level().getNearestPlayer(this, range);
        return player != null && !player.isSpectator() && player.isAlive() ? player : null;
    }

    /**
     * Runs from a recent attacker or a nearby player — faster out of its shell than in it.
     * Shelled it only reacts to players close by; the chase ends beyond FLEE_STOP.
     */
    private final class FleeGoal extends Goal {
        @Nullable
        private LivingEntity from;

        FleeGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        /**
         * Example: a player 5 blocks away starts a flight only when the Koopa is unshelled (limit
         * about 7.27 rather than 2.73). An attacker that hit it less than 100 ticks ago starts one
         * in either case.
         */
        @Override
        public boolean canUse() {
            // A recent attacker within range takes precedence over the nearest player.
            LivingEntity attacker = getLastHurtByMob();
            if (attacker != null
                    && tickCount - getLastHurtByMobTimestamp() < 100
                    && distanceTo(attacker) < FLEE_STOP) {
                from = attacker;
            } else {
                from = nearbyPlayer(shelled() ? FLEE_START : FLEE_STOP);
            }
            return from != null && state() == NORMAL;
        }

        @Override
        public boolean canContinueToUse() {
            // The 100-tick attacker window is not checked again, so a flight goes on while the
            // target stays within FLEE_STOP and alive.
            return from != null && from.isAlive()
                    && state() == NORMAL
                    && distanceTo(from) < FLEE_STOP;
        }

        @Override
        public void start() {
            runAway();
        }

        @Override
        public void tick() {
            // A new flee point is chosen only once the previous path has finished or failed.
            if (getNavigation().isDone()) {
                runAway();
            }
        }

        private void runAway() {
            if (from == null) {
                return;
            }
            // Random point up to 10 blocks across and 5 up or down, chosen away from the threat;
            // when null, navigation stays done and the next tick tries again.
            Vec3 to = DefaultRandomPos.getPosAway(KoopaEntity.this, 10, 5, from.position());
            if (to != null) {
                // Speed multipliers: an unshelled Koopa runs faster than a shelled one.
                getNavigation().moveTo(to.x, to.y, to.z, shelled() ? 1.6 : 1.9);
            }
        }

        @Override
        public void stop() {
            from = null;
            getNavigation().stop();
        }
    }

    /**
     * Walks to the nearest loose shell and dives into it. After giving up the chase it
     * rests 10 seconds before searching again.
     */
    private final class SeekShellGoal extends Goal {
        /**
         * Seeking gives up after 200 ticks, and stop then adds a rest of another 200 ticks.
         */
        private static final int GIVE_UP_TICKS = 200;

        @Nullable
        private KoopaShellEntity shell;
        /**
         * Ticks left before the path to the shell is recomputed. It starts at zero, so the first
         * tick of the first run paths at once, and it keeps its value between runs.
         */
        private int repath;
        private int seekTicks;
        private int restUntil;

        SeekShellGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // tickCount < restUntil keeps the goal idle during the rest set by stop.
            if (shelled() || state() != NORMAL || tickCount < restUntil) {
                return false;
            }
            List<KoopaShellEntity> shells = level().getEntitiesOfClass(
                    KoopaShellEntity.class, getBoundingBox().inflate(SHELL_SEARCH), Entity::isAlive);
            shell = null;
            double best = Double.MAX_VALUE;
            // Picks the closest shell by squared distance; on a tie the earlier one is kept.
            for (KoopaShellEntity s : shells) {
                double d = distanceToSqr(s);
                if (d < best) {
                    best = d;
                    shell = s;
                }
            }
            return shell != null;
        }

        @Override
        public boolean canContinueToUse() {
            return shell != null
                    && shell.isAlive()
                    && !shelled()
                    && state() == NORMAL
                    && seekTicks < GIVE_UP_TICKS;
        }

        @Override
        public void start() {
            seekTicks = 0;
        }

        @Override
        public void tick() {
            // Counts every tick of the run, so canContinueToUse ends the run at GIVE_UP_TICKS even
            // while the Koopa is still walking.
            seekTicks++;
            if (shell == null) return;
            getLookControl().setLookAt(shell, 30.0F, 30.0F);
            double distance = distanceTo(shell);
            // The dive needs ground contact and sight of the shell, so it never starts in mid-air
            // or through a wall.
            if (distance < DIVE_RANGE && onGround() && hasLineOfSight(shell)) {
                // Close enough: dive toward the shell.
                Vec3 to = shell.position().subtract(position()).multiply(1.0, 0.0, 1.0).normalize();
                // Example: at 2 blocks the speed is 0.12 + 0.20 = 0.32.
                double speed = Math.min(0.45, 0.12 + distance * 0.10);
                setDeltaMovement(to.x * speed, 0.3, to.z * speed);
                setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
                // Body yaw is set too, so the body turns along with the head yaw.
                yBodyRot = getYRot();
                // Sync the dive velocity to clients right away.
                needsSync = true;
                getNavigation().stop();
                // DIVING fails canContinueToUse, which ends this goal; from here the entity tick
                // watches for contact with the shell.
                setState(DIVING);
            } else if (--repath <= 0) {
                // Paths again every 5 ticks, following a shell that may still be moving.
                repath = 5;
                getNavigation().moveTo(shell, 1.9);
            }
        }

        @Override
        public void stop() {
            shell = null;
            // Only a timeout sets a rest; losing the shell or diving ends the run without one.
            if (seekTicks >= GIVE_UP_TICKS) {
                restUntil = tickCount + 200;
            }
        }
    }

    // --- client animation --------------------------------------------------------------

    private void tickClient() {
        Vec3 v = getDeltaMovement();
        // Horizontal speed scaled to animation units per frame.
        double speed = Math.sqrt(v.x * v.x + v.z * v.z) * Units.PER_BLOCK / 1.5;
        int state = state();
        int wanted;
        if (!isAlive()) {
            wanted = animation; // keep the current pose while dying
        } else if (state == DIVING) {
            wanted = 5;
        } else if (state == LYING) {
            // A shelled Koopa is only ever LYING after tryTakeShell, and it keeps the diving
            // animation until its speed drops to 1.0 or below.
            wanted = shelled() ? (speed > 1.0 ? 5 : 6) : 2;
        } else if (!shelled()) {
            wanted = speed > 0.5 ? 3 : 7;
        } else {
            wanted = speed > 8.0 ? 1 : speed > 0.5 ? 9 : 7;
        }
        // Switching animations restarts both frame counters, so the old clip's frame position is
        // not carried over.
        if (wanted != animation) {
            animation = wanted;
            animFrames = lastAnimFrames = 0.0F;
        }
        float before = animFrames;
        lastAnimFrames = animFrames;
        if (isAlive()) {
            // Frames stop advancing once dead, which freezes the pose.
            animFrames += 1.5f;
        }
        // Step sounds on the beat frames of the moving animations; the last entry is the loop length.
        int[] beats = switch (animation) {
            case 9 -> new int[] {2, 17, 30};
            case 3 -> new int[] {0, 6, 13};
            case 1 -> new int[] {0, 11, 22};
            default -> null;
        };
        // Example for animation 3: beats fall on frames 0 and 6 of a 13-frame loop, so stepping
        // from 4.5 to 6.0 crosses 6 and plays one step sound.
        if (beats != null && (crossed(before, animFrames, beats[0], beats[2])
                || crossed(before, animFrames, beats[1], beats[2]))) {
            EnemyEffects.play(this, EnemyEffects.KOOPA_WALK);
        }
        // Blinking: longer blinks and gaps while shelled.
        if (blinkTicks > 0) {
            blinkTicks--;
        } else if (--nextBlink <= 0) {
            blinkTicks = shelled() ? 3 : 2;
            nextBlink = shelled() ? 13 + random.nextInt(34) : 7 + random.nextInt(10);
        }
    }

    /**
     * Shifts both values by frame and compares which loop period they fall in, so it is true when
     * the counter passes frame or any copy of it every length frames.
     */
    private static boolean crossed(float before, float after, int frame, int length) {
        return Math.floor((before - frame) / length) != Math.floor((after - frame) / length);
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Id 3 adds the Koopa death sound and still goes on to the default handling.
        switch (id) {
            case EVENT_DAMAGE -> EnemyEffects.play(this, EnemyEffects.KOOPA_DAMAGE);
            case EVENT_SQUISH -> EnemyEffects.play(this, EnemyEffects.STOMPED);
            case 3 -> {
                EnemyEffects.play(this, EnemyEffects.KOOPA_DEATH);
                super.handleEntityEvent(id);
            }
            default -> super.handleEntityEvent(id);
        }
    }

    // Silent: its sounds come from the entity events above.
    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Nullable
    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Nullable
    @Override
    protected SoundEvent getDeathSound() {
        return null;
    }

}
