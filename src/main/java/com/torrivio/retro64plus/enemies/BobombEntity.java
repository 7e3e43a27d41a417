package com.torrivio.retro64plus.enemies;

import com.torrivio.retro64plus.MarioHooks;
import com.torrivio.retro64plus.coins.Coins;
import com.torrivio.retro64plus.combat.MarioAttack;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.server.ServerMarios;
import com.torrivio.retro64plus.util.Compat;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Bob-omb. Wanders until it sees its target, then lights its fuse and chases it. It blows up
 * when the fuse runs out, when it touches a player while lit, or when a thrown bomb lands.
 * <p>
 * Mario can pick it up and carry it, then throw it or set it down again.
 */
public class BobombEntity extends Monster implements Sm64Enemy {
    /**
     * 100 ticks is 5 seconds at the normal 20 ticks per second.
     */
    public static final int FUSE_TICKS = 100;
    public static final int SWELL_TICKS = 3;

    /** Explosion power. */
    private static final float BLAST_POWER = 2.0f;
    /** Upper bound on the damage a single blast deals to an entity. */
    private static final float MAX_BLAST_DAMAGE = 5.0f;
    /** Distance at which seeing the target lights the fuse. */
    private static final double SIGHT_RANGE = 10.0;

    /** Entity event: detonation started — clients play the sound (see startExplosion). */
    private static final byte EVENT_EXPLODE = 100;

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // a bomb saved while held must not stay floating
        setNoGravity(false);
    }

    private static final EntityDataAccessor<Boolean> FUSE_LIT =
            SynchedEntityData.defineId(BobombEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> HOLDER =
            SynchedEntityData.defineId(BobombEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SWELL =
            SynchedEntityData.defineId(BobombEntity.class, EntityDataSerializers.INT);

    /**
     * Caps a close blast at MAX_BLAST_DAMAGE whatever its power.
     */
    private static final ExplosionDamageCalculator BLAST = new ExplosionDamageCalculator() {
        @Override
        public float getEntityDamageAmount(Explosion explosion, Entity entity, float seen) {
            return Math.min(MAX_BLAST_DAMAGE, super.getEntityDamageAmount(explosion, entity, seen));
        }
    };

    private int fuse;
    /** Walk animation timer, +1.5/tick while alive (doubled while lit and moving). */
    public float animFrames;
    /** Previous tick's animFrames, for render interpolation. */
    public float lastAnimFrames;
    /** 0 = eyes open, otherwise ticks since the blink began. */
    public int blinkTicks;
    /** Client's own fuse counter (the server's fuse isn't synced). */
    private int clientFuse;

    public BobombEntity(EntityType<? extends BobombEntity> type, Level level) {
        super(type, level);
        this.xpReward = 3;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.ATTACK_DAMAGE, 0.0)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new ChaseGoal());
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FUSE_LIT, false);
        // -1 means not held; entity ids are never negative.
        builder.define(HOLDER, -1);
        builder.define(SWELL, 0);
    }

    public boolean fuseLit() {
        return this.entityData.get(FUSE_LIT);
    }

    /** Entity id of the player carrying this bomb, or -1. */
    public int holderId() {
        return this.entityData.get(HOLDER);
    }

    public boolean held() {
        return holderId() >= 0;
    }

    public int swell() {
        return this.entityData.get(SWELL);
    }

    public boolean grabbable() {
        return this.isAlive() && !this.held() && this.swell() == 0;
    }

    @Override public int coins() { return 1; }

    @Override
    protected boolean isImmobile() {
        // While held, thrown or swelling, its position comes from followHolder or physics rather
        // than its own AI movement.
        return super.isImmobile() || held() || launched || this.swell() > 0;
    }

    @Override
    public boolean isPushable() {
        // Keeps collisions from shoving a carried bomb off its carry spot.
        return !held() && super.isPushable();
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            tickClient();
            return;
        }

        int swell = this.entityData.get(SWELL);
        if (swell > 0) {
            // SWELL runs 1, 2, 3 from startExplosion, so the blast comes on the third server tick
            // after it. Returning here stops the fuse, flight and contact checks while it swells.
            if (swell >= SWELL_TICKS) {
                detonate();
            } else {
                this.entityData.set(SWELL, swell + 1);
            }
            return;
        }

        if (held()) {
            followHolder();
        }

        if (fuseLit() && ++fuse >= FUSE_TICKS) {
            startExplosion();
            return;
        }

        // A thrown bomb goes off as soon as it lands or hits a wall.
        if (launched) {
            launchTicks++;
            // Skipping the first two flight ticks keeps a bomb launched from the ground from going
            // off before it leaves it. With the increment first, the earliest landing check that
            // can fire is on the third tick.
            if (launchTicks > 2 && (onGround() || horizontalCollision)) {
                startExplosion();
                return;
            }
        }
        // A lit bomb walking on its own blows up on contact with a player.
        if (fuseLit() && !held() && !launched) {
            for (Player player : this.level().players()) {
                // Creative and spectator players never set it off.
                if (player.isAlive() && !player.isSpectator() && !player.isCreative()
                        && touching(player)) {
                    startExplosion();
                    return;
                }
            }
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide()) return;
        if (fuseLit() || held()) return;
        LivingEntity target = this.getTarget();
        // The fuse is lit only once. A held bomb is skipped since grabbing already lit it.
        if (target != null && this.distanceTo(target) < SIGHT_RANGE && this.hasLineOfSight(target)) {
            lightFuse();
        }
    }

    /** Horizontal cylinder-overlap check with a small margin, plus vertical overlap. */
    private boolean touching(Entity other) {
        double dx = other.getX() - this.getX();
        double dz = other.getZ() - this.getZ();
        // The 0.3 margin sets it off a little before the boxes meet; two 0.6-wide bodies give a
        // reach of 0.9.
        double reach = (this.getBbWidth() + other.getBbWidth()) / 2.0f + 0.3;
        return dx * dx + dz * dz < reach * reach
                && other.getY() < this.getY() + this.getBbHeight()
                && other.getY() + other.getBbHeight() > this.getY();
    }

    private void lightFuse() {
        if (!fuseLit()) this.entityData.set(FUSE_LIT, true);
    }

    /** Shared detonation path: releases the holder and starts the swell countdown. */
    public void startExplosion() {
        // Repeat calls while swelling or after death do nothing. Chained blasts or several
        // triggers in one tick can't restart the countdown or send Release twice.
        if (this.swell() > 0 || !this.isAlive()) return;
        Entity holder = this.holder();
        // Must run before HOLDER is cleared below, since holder() reads it.
        if (holder instanceof ServerPlayer player) Services.NETWORK.sendToPlayer(player, new Payloads.Release(this.getId()));
        this.entityData.set(HOLDER, -1);
        setNoGravity(false);
        this.entityData.set(SWELL, 1);
        // Clients play the blast sound from this event in handleEntityEvent.
        this.level().broadcastEntityEvent(this, EVENT_EXPLODE);
    }

    private void detonate() {
        // Only reached from the server branch of tick, so the cast holds.
        ServerLevel level = (ServerLevel) this.level();
        // The player who threw the bomb is credited as the cause of the blast.
        Entity cause = thrower != null ? level.getEntity(thrower) : null;
        level.explode(this, this.damageSources().explosion(this, cause), BLAST,
                this.getX(), this.getY() + 0.5, this.getZ(),
                BLAST_POWER, false, Level.ExplosionInteraction.MOB);
        // discard() does not run death loot, so a detonating bomb drops its coins here and a
        // killed one in dropCustomDeathLoot, never both: one killed while swelling still blows up.
        if (this.isAlive()) Coins.burst(level, this.position().add(0, 0.5, 0), coins());
        this.discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Explosion damage sets it off instead of hurting it, so blasts chain.
        if (source.is(DamageTypeTags.IS_EXPLOSION)) {
            if (source.getDirectEntity() != this) startExplosion();   // its own blast must not re-trigger it
            // Returning false means a bob-omb never takes explosion damage.
            return false;
        }
        return super.hurtServer(level, source, amount);
    }

    @Override
    public boolean onMarioAttack(ServerPlayer player, MarioAttack attack) {
        // Returns true in every case; a held or swelling bomb just isn't kicked.
        if (!grabbable()) return true;
        // An attack kicks it higher than a throw does: up 30 against 20.
        launch(player, ServerMarios.yaw(player), 25, 30);
        return true;
    }

    /** Thrown and still in flight; goes off when it lands or hits a wall. */
    private boolean launched;
    private int launchTicks;
    /** Player credited for the blast. */
    @Nullable private UUID thrower;

    private void launch(ServerPlayer by, double yaw, double forward, double up) {
        thrower = by.getUUID();
        this.setNoAi(false);
        this.entityData.set(HOLDER, -1);
        this.setNoGravity(false);
        lightFuse();
        launched = true;
        launchTicks = 0;
        // Scales the launch arguments to blocks per tick: forward 25 gives about 0.34 and up 30
        // about 0.41.
        double perTick = 0.013636363636363636;
        setDeltaMovement(Math.sin(yaw) * forward * perTick, up * perTick, Math.cos(yaw) * forward * perTick);
        // Pushes the new velocity to clients.
        this.needsSync = true;
    }

    @Nullable
    private Entity holder() {
        int id = holderId();
        return id >= 0 ? this.level().getEntity(id) : null;
    }

    /** Keeps a carried bomb in front of its holder; drops it if the holder can't carry it any more. */
    private void followHolder() {
        // A holder that is gone, dead, no longer Mario or in another level drops the bomb.
        if (this.holder() instanceof ServerPlayer player
                && player.isAlive() && MarioHooks.isServerMario(player)
                && player.level() == this.level()) {
            setPos(heldPosition(player, ServerMarios.yaw(player)));
            setDeltaMovement(Vec3.ZERO);
            // Clears accumulated fall so the bomb isn't hurt by a fall once released.
            fallDistance = 0.0;
            return;
        }
        this.entityData.set(HOLDER, -1);
        setNoGravity(false);
    }

    /** Carry position in front of the holder, facing along Mario's yaw. */
    public static Vec3 heldPosition(Entity holder, double marioYaw) {
        return heldPosition(holder.position(), marioYaw);
    }

    public static Vec3 heldPosition(Vec3 feet, double marioYaw) {
        return feet.add(Math.sin(marioYaw) * 0.45, 0.55, Math.cos(marioYaw) * 0.45);
    }

    /** Handles a grab (0), throw (1) or set-down (2) request from the client. */
    public static void onHold(Payloads.Hold payload, ServerPlayer player) {
        // Looked up in the player's own level, so ids from another dimension don't resolve.
        Entity entity = Compat.level(player).getEntity(payload.entityId());
        if (!(entity instanceof BobombEntity bomb)) {
            // tell the client its grab didn't take
            if (payload.kind() == Payloads.Hold.GRAB) {
                Services.NETWORK.sendToPlayer(player, new Payloads.Release(payload.entityId()));
            }
            return;
        }
        switch (payload.kind()) {
            case Payloads.Hold.GRAB -> {
                // one bomb per Mario
                boolean holdingAnother = !Compat.level(player).getEntitiesOfClass(BobombEntity.class,
                        player.getBoundingBox().inflate(4.0), b -> b.holderId() == player.getId()).isEmpty();
                if (!MarioHooks.isServerMario(player) || !player.isAlive() || !bomb.grabbable()
                        || holdingAnother
                        || bomb.distanceToSqr(player) > 12.25) {
                    Services.NETWORK.sendToPlayer(player, new Payloads.Release(bomb.getId()));
                    return;
                }
                bomb.entityData.set(HOLDER, player.getId());
                bomb.setNoAi(false);
                bomb.setNoGravity(true);
                // A bomb caught in flight no longer counts as launched, so landing won't set it
                // off.
                bomb.launched = false;
                // Grabbing lights the fuse and leaves the fuse count where it was. A carried bomb
                // still goes off FUSE_TICKS after it was first lit.
                bomb.lightFuse();
                bomb.getNavigation().stop();
            }
            case Payloads.Hold.THROW -> {
                if (bomb.holderId() != player.getId()) return;
                // Starts the throw from the carry spot for the client's yaw, so it leaves from
                // where the player saw it.
                bomb.setPos(heldPosition(player, payload.yaw()));
                bomb.launch(player, payload.yaw(), 25.0, 20.0);
            }
            case Payloads.Hold.DROP -> {
                if (bomb.holderId() != player.getId()) return;
                bomb.entityData.set(HOLDER, -1);
                bomb.setNoGravity(false);
                // Sets it down 0.05 above the holder's feet, 0.5 below the carry height.
                bomb.setPos(heldPosition(player, payload.yaw()).subtract(0, 0.5, 0));
            }
            // Unknown kinds are ignored.
            default -> {
            }
        }
    }

    private final class ChaseGoal extends Goal {
        private int repath;

        ChaseGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = getTarget();
            // Chases only with a lit fuse; unlit bombs fall through to the stroll goal at priority
            // 5.
            return fuseLit() && target != null && target.isAlive()
                    && !held() && !launched;
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null) return;
            getLookControl().setLookAt(target, 30.0f, 30.0f);
            // Close and in sight: steer straight at the target instead of pathing.
            if (distanceToSqr(target) < 9.0 && hasLineOfSight(target)) {
                getNavigation().stop();
                getMoveControl().setWantedPosition(target.getX(), target.getY(), target.getZ(), 1.9);
            } else if (--repath <= 0) {
                repath = 5;   // re-path every 5 ticks
                getNavigation().moveTo(target, 1.9);
            }
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        Coins.burst(level, this.position().add(0, 0.5, 0), coins());
    }

    /** Client-side animation: advances the walk timer (doubled while lit and moving), plays
     *  step and fuse sounds, emits fuse smoke and runs the blink timer. */
    private void tickClient() {
        lastAnimFrames = animFrames;
        float before = animFrames;
        Vec3 v = getDeltaMovement();
        // Horizontal speed above 0.01 blocks per tick counts as moving.
        boolean moving = v.x * v.x + v.z * v.z > 1.0e-4;
        animFrames += isAlive() ? 1.5f * (fuseLit() && moving ? 2 : 1) : 0f;
        // Step sounds on the walk cycle's foot frames.
        if (fuseLit() && moving && !held() && (crossed(before, animFrames, 5) || crossed(before, animFrames, 16))) {
            EnemyEffects.play(this, EnemyEffects.BOBOMB_WALK);
        }
        if (fuseLit() && isAlive()) {
            // smoke every 5 ticks, every tick near the end of the fuse
            if (tickCount % (fuse() > 80 ? 1 : 5) == 0) {
                float yaw = (float) Math.toRadians(-this.getYRot());
                this.level().addParticle(ParticleTypes.SMOKE,
                        this.getX() - Math.sin(yaw) * 0.05, this.getY() + this.getBbHeight() + 0.1,
                        this.getZ() - Math.cos(yaw) * 0.05, 0, 0.03, 0);
            }
            if (tickCount % 2 == 0) {
                EnemyEffects.play(this, EnemyEffects.BOBOMB_LIT_FUSE);
            }
            clientFuse++;
        }
        if (blinkTicks > 0) {
            blinkTicks++;
            if (blinkTicks > 10) blinkTicks = 0;
        } else if (random.nextInt(66) == 0) {
            blinkTicks = 1;
        }
    }

    private int fuse() {
        return this.level().isClientSide() ? clientFuse : fuse;
    }

    /** Blink keyframes — shut 1-3, open 4-6, shut 7-9 of the 10-tick blink. */
    public boolean eyesShut() {
        return blinkTicks > 0 && (blinkTicks <= 3 || (blinkTicks > 6 && blinkTicks <= 9));
    }

    /** Whether the animation passed the given frame of its 25-frame loop. */
    private static boolean crossed(float before, float after, int frame) {
        // Counts a pass when floor((t - frame) / 25) changes. For example, going from 4.5 to 6.0
        // past frame 5 moves it from -1 to 0. animFrames grows without wrapping, so the loop is
        // taken modulo 25 here.
        return Math.floor((before - frame) / 25f) != Math.floor((after - frame) / 25f);
    }

    /**
     * Vanilla mob sounds are silenced; this mob's sounds go through EnemyEffects.
     */
    @Override @Nullable protected SoundEvent getAmbientSound() { return null; }
    @Override @Nullable protected SoundEvent getHurtSound(DamageSource source) { return null; }
    @Override @Nullable protected SoundEvent getDeathSound() { return null; }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_EXPLODE) {
            EnemyEffects.play(this, EnemyEffects.BOBOMB_EXPLOSION);
        } else {
            super.handleEntityEvent(id);
        }
    }
}
