package com.torrivio.retro64plus.enemies;

import com.torrivio.retro64plus.coins.Coins;
import com.torrivio.retro64plus.combat.MarioAttack;
import com.torrivio.retro64plus.util.Compat;

import java.util.EnumSet;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The Goomba: wanders until it spots a player, hops in surprise and charges, bumping whoever it
 * touches. Any Mario attack kills it; a stomp or ground pound from above squishes it flat.
 */
public class GoombaEntity extends Monster implements Sm64Enemy {
    /**
     * Entity event ids sent with broadcastEntityEvent, kept apart from id 3 as in KoopaEntity.
     */
    private static final byte EVENT_ALERT = 100;
    private static final byte EVENT_SQUISH = 101;
    /** Ticks between two bumps on the target. */
    private static final int BUMP_COOLDOWN = 20;
    /** A walking step sound every this many animation frames. */
    private static final float STEP_FRAMES = 10.0F;

    /** Synced so the client can draw it flattened. */
    private static final EntityDataAccessor<Boolean> SQUISHED =
            SynchedEntityData.defineId(GoombaEntity.class, EntityDataSerializers.BOOLEAN);

    // --- client animation: frames advance 1.5 per tick
    public float animFrames, lastAnimFrames;
    public int blinkTicks;
    private int nextBlink = 40;

    public GoombaEntity(EntityType<? extends GoombaEntity> type, Level level) {
        super(type, level);
        xpReward = 3;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new ChargeGoal());
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SQUISHED, false);
    }

    /** Set when a stomp or ground pound from above kills it. */
    public boolean squished() {
        return entityData.get(SQUISHED);
    }

    @Override
    public int coins() {
        return 1;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            tickClient();
        }
    }

    @Override
    public boolean onMarioAttack(ServerPlayer player, MarioAttack attack) {
        boolean fromAbove = attack == MarioAttack.STOMP || attack == MarioAttack.GROUND_POUND;
        if (fromAbove) {
            // Set before the damage so it is already true when the kill happens.
            entityData.set(SQUISHED, true);
        }
        // Any Mario attack is lethal: always more than its remaining health.
        boolean hit = Compat.hurt(this, player.damageSources().playerAttack(player), getHealth() + 100.0F);
        if (fromAbove && hit) {
            level().broadcastEntityEvent(this, EVENT_SQUISH);
        }
        if (fromAbove && !hit) {
            entityData.set(SQUISHED, false); // nothing to squish
        }
        if (hit && !fromAbove) {
            Vec3 away = position().subtract(player.position()).multiply(1.0, 0.0, 1.0);
            if (away.lengthSqr() > 1.0E-6) {
                away = away.normalize();
                // Knockback pushes away from the given x/z, so the direction is negated.
                Compat.knockback(this, attack.knockback * 1.5, -away.x, -away.z);
            }
        }
        player.setLastHurtMob(this);
        return true;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Its own coins: ServerCoins leaves SM64 enemies alone.
        Coins.burst(level, position().add(0.0, 0.5, 0.0), coins());
    }

    /** Hops once on spotting its target, then runs at it and bumps it on contact. */
    private final class ChargeGoal extends Goal {
        private int repath;
        private int cooldown;

        ChargeGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = getTarget();
            return target != null && target.isAlive() && hasLineOfSight(target);
        }

        @Override
        public void start() {
            repath = 0;
            if (onGround()) {
                setDeltaMovement(getDeltaMovement().add(0.0, 0.35, 0.0));
                needsSync = true;
            }
            // Clients play the alert sound from this event.
            level().broadcastEntityEvent(GoombaEntity.this, EVENT_ALERT);
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null) return;
            getLookControl().setLookAt(target, 30.0F, 30.0F);
            // Re-paths every 5 ticks, starting at once.
            if (--repath <= 0) {
                repath = 5;
                getNavigation().moveTo(target, 1.6);
            }
            if (cooldown > 0) {
                cooldown--;
            } else if (getBoundingBox().inflate(0.2).intersects(target.getBoundingBox())) {
                cooldown = BUMP_COOLDOWN;
                Compat.doHurtTarget(GoombaEntity.this, target);
            }
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }
    }

    // --- client animation --------------------------------------------------------------

    private void tickClient() {
        float before = animFrames;
        lastAnimFrames = animFrames;
        // Frames freeze while dying so the pose holds still.
        if (isAlive()) {
            animFrames += 1.5f;
        }
        Vec3 v = getDeltaMovement();
        // Horizontal speed above 0.01 blocks per tick counts as walking.
        boolean moving = v.x * v.x + v.z * v.z > 1.0e-4;
        if (moving && Math.floor(before / STEP_FRAMES) != Math.floor(animFrames / STEP_FRAMES)) {
            EnemyEffects.play(this, EnemyEffects.GOOMBA_WALK);
        }
        if (blinkTicks > 0) {
            blinkTicks--;
        } else if (--nextBlink <= 0) {
            blinkTicks = 2;
            // Gaps run 20 to 59 ticks.
            nextBlink = 20 + random.nextInt(40);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        switch (id) {
            case EVENT_ALERT -> EnemyEffects.play(this, EnemyEffects.GOOMBA_ALERT);
            case EVENT_SQUISH -> EnemyEffects.play(this, EnemyEffects.STOMPED);
            case 3 -> {
                EnemyEffects.play(this, EnemyEffects.ENEMY_DEATH_HIGH);
                super.handleEntityEvent(id);
            }
            default -> super.handleEntityEvent(id);
        }
    }

    // Silent: its sounds come from the client tick and the entity events above.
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
