package com.torrivio.retro64plus.enemies;

import com.torrivio.retro64plus.coins.Coins;
import com.torrivio.retro64plus.combat.MarioAttack;
import com.torrivio.retro64plus.util.Compat;
import com.torrivio.retro64plus.util.Saved;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Chain Chomp tethered to a {@link ChompPostBlock}.
 *
 * <p>Pathless motion: idle hops inside the chain radius, turn toward a target, lunge, then settle
 * back to idle. The chain snaps it back to the post's radius. Pounding the post three times frees
 * it; a freed Chomp hops away and vanishes.
 */
public final class ChainChompEntity extends PathfinderMob implements Sm64Enemy {
    /**
     * Horizontal radius from the post's bottom centre; height is never clamped. Idle hops aim
     * within 0.7 of it, about 4.77 blocks.
     */
    public static final double CHAIN = 6.818181818181818; // 300/44
    /**
     * Used only while in LUNGE, about 1.36 blocks longer than CHAIN. Leash checks every tick, so
     * once the lunge ends a Chomp beyond CHAIN snaps back at once.
     */
    public static final double LUNGE_CHAIN = 8.181818181818182; // 900/110
    /**
     * Measured horizontally from the post, not from the Chomp. ChompPostBlock also inflates its
     * search box by it, so it must stay above LUNGE_CHAIN for a clamped Chomp to be found.
     */
    public static final double NOTICE = 10.181818181818182;
    /**
     * The lunge is aimed from this point.
     */
    public static final double MODEL_LIFT = 1.3272727272727274; // model centre above the entity's feet
    // Synced states.
    public static final int IDLE = 0;
    public static final int TURN = 1;
    public static final int LUNGE = 2;
    public static final int FREED = 3;

    /**
     * handleEntityEvent catches these before super, so they must not reuse an id the superclass
     * handles.
     */
    private static final byte EVENT_HOP = 100;
    private static final byte EVENT_LUNGE = 101;
    private static final byte EVENT_POST = 102;

    // Forward speed and the upward kick of a hop.
    private static final double HOP_FORWARD = 0.13636363636363635; // 6/44
    private static final double HOP_UP = 0.3;
    // Speed of the aimed lunge.
    private static final double LUNGE_SPEED = 1.4;
    // Ticks spent turning before a lunge.
    private static final int TURN_TICKS = 27;
    // Ticks a lunge lasts at minimum before returning to idle.
    private static final int LUNGE_TICKS = 12;
    // Ticks a freed Chomp hops around before vanishing.
    private static final int FREED_TICKS = 60;
    // Minimum ticks between lunges.
    private static final int LUNGE_EVERY = 80;

    /**
     * Empty means untethered, and the server tick then does nothing.
     */
    private static final EntityDataAccessor<Optional<BlockPos>> POST =
            SynchedEntityData.defineId(ChainChompEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.defineId(ChainChompEntity.class, EntityDataSerializers.INT);

    /**
     * Server only. setState resets it, and it also paces the yank.
     */
    private int stateTicks;
    /**
     * Starts one cooldown in the past so the first lunge needs only TURN_TICKS: 0 - (-80) = 80.
     */
    private int lastLunge = -LUNGE_EVERY;
    @Nullable
    private LivingEntity target;
    public float animFrames; // client-side animation counter (1.5/tick, double while lunging)
    public float lastAnimFrames;

    // Yank back up when the Chomp has fallen this far below the post.
    private static final double YANK_BELOW = 1.5;
    private static final double YANK_UP = 0.62;
    /**
     * Counted in stateTicks, so a state change restarts the wait.
     */
    private static final int YANK_EVERY = 20;

    public ChainChompEntity(EntityType<? extends ChainChompEntity> type, Level level) {
        super(type, level);
        this.xpReward = 10;
        // Together with removeWhenFarAway returning false, the Chomp never despawns for distance.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 60)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                        .add(Attributes.ATTACK_DAMAGE, 7.5)
                        .add(Attributes.ATTACK_KNOCKBACK, 2)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1)
                .add(Attributes.FOLLOW_RANGE, 16);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(POST, Optional.empty());
        builder.define(STATE, IDLE);
    }

    public Optional<BlockPos> post() {
        return entityData.get(POST);
    }

    public void setPost(BlockPos pos) {
        entityData.set(POST, Optional.of(pos.immutable()));
    }

    public int state() {
        return entityData.get(STATE);
    }

    private void setState(int state) {
        entityData.set(STATE, state);
        stateTicks = 0;
    }

    @Override
    public int coins() {
        return 5;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, @Nullable SpawnGroupData data) {
        // A Chomp that already has a post keeps it. Structure and world-gen spawns get no post
        // here.
        if (post().isEmpty() && reason != EntitySpawnReason.STRUCTURE && reason != EntitySpawnReason.CHUNK_GENERATION) {
            // Loose spawn (egg, /summon, spawner): plant the post on the block it stands in when
            // there is room.
            BlockPos at = blockPosition();
            // An unpounded post is 205/110, about 1.86 blocks, tall, so the block above must be
            // free too.
            if (level.getBlockState(at).canBeReplaced() && level.getBlockState(at.above()).canBeReplaced()) {
                level.setBlock(at, Enemies.CHOMP_POST.get().defaultBlockState(), Block.UPDATE_ALL);
                setPost(at);
                // Move two blocks beside the post, on the first free side.
                for (Direction side : Direction.Plane.HORIZONTAL) {
                    // Tries the horizontal sides in order. If none fits, the Chomp stays inside
                    // the post's block.
                    Vec3 beside = position().add(side.getStepX() * 2, 0, side.getStepZ() * 2);
                    if (level.noCollision(this, getBoundingBox().move(beside.subtract(position())))) {
                        setPos(beside);
                        break;
                    }
                }
            }
        }
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    @Override
    public void tick() {
        // This tick's movement happens in super.tick, so velocity set below applies from the next
        // tick.
        super.tick();
        // Clients only advance the animation counter; all behaviour runs on the server.
        if (level().isClientSide()) {
            lastAnimFrames = animFrames;
            if (isAlive()) {
                animFrames += 1.5f * (state() == LUNGE ? 2 : 1);
            }
            return;
        }

        stateTicks++;
        // Checked before the post, because free() has already cleared POST.
        if (state() == FREED) {
            tickFreed();
            return;
        }
        BlockPos post = post().orElse(null);
        // Without a post there is nothing to do.
        if (post == null) {
            return;
        }
        // A missing or fully pounded post frees the Chomp.
        if (!(level().getBlockState(post).getBlock() instanceof ChompPostBlock)
                || level().getBlockState(post).getValue(ChompPostBlock.POUNDS) >= ChompPostBlock.MAX_POUNDS) {
            // The block test runs first so POUNDS is read only from a post; getValue on another
            // block throws.
            free();
            return;
        }
        // Comes after the post check, so a NoAI Chomp is still freed when its post goes.
        if (isNoAi()) {
            return;
        }
        // The target is refreshed every 10 ticks, so in between it may have left range or sight.
        if (tickCount % 10 == 0) {
            findTarget(post);
        }

        switch (state()) {
            case IDLE -> tickIdle(post);
            case TURN -> tickTurn();
            // A lunge ends only on the ground, so an airborne Chomp keeps the longer chain until
            // it lands.
            case LUNGE -> {
                // Back to idle once the lunge has run its time and landed.
                if (stateTicks > LUNGE_TICKS && onGround()) {
                    setState(IDLE);
                }
            }
            default -> {}
        }
        // Runs after the state step so the clamp also catches velocity set this tick.
        leash(post);
        // Bites every tick while tethered. A freed, postless or NoAI Chomp never bites.
        bite();
    }

    private void findTarget(BlockPos post) {
        Vec3 center = Vec3.atBottomCenterOf(post);
        target = null;
        double best = Double.MAX_VALUE;
        // The box is NOTICE wide and 4 high around the post; the distance test trims its corners
        // to a circle.
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(NOTICE, 4, NOTICE), this::isTarget)) {
            double d = e.position().subtract(center).horizontalDistanceSqr();
            // Nearest visible target within the notice radius of the post.
            if (d < NOTICE * NOTICE && d < best && hasLineOfSight(e)) {
                best = d;
                target = e;
            }
        }
    }

    private boolean isTarget(LivingEntity e) {
        // Other Chomps are never targets.
        if (e == this || !e.isAlive() || e instanceof ChainChompEntity) {
            return false;
        }
        // Players count unless spectating or in creative; other mobs count only if they are Enemy.
        return e instanceof Player player ? !player.isSpectator() && !player.isCreative() : e instanceof Enemy;
    }

    private void tickIdle(BlockPos post) {
        if (target != null) {
            setState(TURN);
            return;
        }
        // Now and then hop to a random spot inside the chain radius.
        if (onGround() && random.nextInt(50) == 0) {
            // One chance in 50 per grounded tick, so about one hop every 50 ticks, at HOP_FORWARD
            // * 3 ≈ 0.41.
            double angle = random.nextDouble() * Math.PI * 2;
            double r = random.nextDouble() * CHAIN * 0.7;
            Vec3 to = Vec3.atBottomCenterOf(post).add(Math.sin(angle) * r, 0, Math.cos(angle) * r);
            face(to);
            hop(HOP_FORWARD * 3);
        }
    }

    private void tickTurn() {
        if (target == null || !target.isAlive()) {
            setState(IDLE);
            return;
        }
        face(target.position());
        // Needs both the turn time in this state and the lunge cooldown. Until then it keeps
        // making small hops.
        if (stateTicks >= TURN_TICKS && tickCount - lastLunge >= LUNGE_EVERY) {
            // Lunge only from the ground.
            if (!onGround()) {
                return;
            }
            // Aim at the target's torso from the model centre.
            Vec3 to = target.position().add(0, target.getBbHeight() / 2, 0).subtract(position().add(0, MODEL_LIFT, 0));
            // Falls back to the current facing when the target is at the model centre, since a
            // zero vector can't be normalized.
            Vec3 dir = to.lengthSqr() < 1e-6 ? Vec3.directionFromRotation(0, getYRot()) : to.normalize();
            // The vertical part is halved plus 0.2 and never below 0.1, so a lunge always lifts
            // off: level aim gives 0.2, straight down gives 0.1.
            setDeltaMovement(dir.x * LUNGE_SPEED, Math.max(0.1, dir.y * LUNGE_SPEED * 0.5 + 0.2), dir.z * LUNGE_SPEED);
            needsSync = true; // velocity set after super.tick() - push it to the client this tick
            level().broadcastEntityEvent(this, EVENT_LUNGE);
            lastLunge = tickCount;
            setState(LUNGE);
        } else if (onGround() && stateTicks % 10 == 1) {
            hop(HOP_FORWARD); // little hops toward the target while turning
        }
    }

    private void face(Vec3 to) {
        // Yaw 0 faces +Z and -90 faces +X. atan2(-dx, dz) gives that, matching the sin/cos used in
        // hop.
        float yaw = (float) Math.toDegrees(Math.atan2(-(to.x - getX()), to.z - getZ()));
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
    }

    private void hop(double forward) {
        double yaw = Math.toRadians(getYRot());
        setDeltaMovement(-Math.sin(yaw) * forward, HOP_UP, Math.cos(yaw) * forward);
        needsSync = true; // velocity set after super.tick() - push it to the client this tick
        level().broadcastEntityEvent(this, EVENT_HOP);
    }

    private void leash(BlockPos post) {
        // A Chomp that has fallen well below its post is yanked up toward it every so often.
        if (onGround() && getY() < post.getY() - YANK_BELOW && stateTicks % YANK_EVERY == 0) {
            // Horizontal only. Directly under the post the push is straight up.
            Vec3 toPost = Vec3.atBottomCenterOf(post).subtract(position()).multiply(1, 0, 1);
            Vec3 n = toPost.lengthSqr() > 1e-6 ? toPost.normalize() : Vec3.ZERO;
            setDeltaMovement(n.x * 0.3, YANK_UP, n.z * 0.3);
            needsSync = true; // velocity set after super.tick() - push it to the client this tick
            level().broadcastEntityEvent(this, EVENT_HOP);
        }
        double max = state() == LUNGE ? LUNGE_CHAIN : CHAIN;
        Vec3 center = Vec3.atBottomCenterOf(post);
        Vec3 off = position().subtract(center).multiply(1, 0, 1);
        double d = off.length();
        if (d <= max) {
            return;
        }
        // off is horizontal, so only X and Z are clamped and Y is kept.
        Vec3 n = off.scale(1 / d);
        // Clamp to the chain length.
        setPos(center.x + n.x * max, getY(), center.z + n.z * max);
        Vec3 v = getDeltaMovement();
        double outward = v.x * n.x + v.z * n.z;
        // Only the outward speed is removed, plus 0.3 of it bounced inward: outward 1.0 ends as
        // 0.3 inward. Upward speed is dropped.
        if (outward > 0) {
            // Cancel the outward velocity and bounce part of it back inward.
            setDeltaMovement(v.x - n.x * outward * 1.3, Math.min(v.y, 0), v.z - n.z * outward * 1.3);
        }
    }

    private void bite() {
        for (LivingEntity e : level().getEntitiesOfClass(
                LivingEntity.class, getBoundingBox().inflate(0.15), this::isTarget)) {
            Compat.doHurtTarget(this, e);
        }
    }

    @Override
    public boolean onMarioAttack(ServerPlayer player, MarioAttack attack) {
        return true;
    }

    /**
     * Releases the Chomp from its post: pays out its coins, turns it away from the post and
     * switches to the freed state. Does nothing if already freed.
     */
    public void free() {
        if (state() == FREED) {
            return;
        }
        setNoAi(false);
        // The cast means free() must only run on the server.
        Coins.burst((ServerLevel) level(), position().add(0, 1, 0), coins());
        // Face away from where the post stood.
        BlockPos post = post().orElse(blockPosition());
        Vec3 away = position().subtract(Vec3.atBottomCenterOf(post)).multiply(1, 0, 1);
        // On the post's centre there is no direction, so it keeps its facing.
        if (away.lengthSqr() < 1e-4) {
            away = Vec3.directionFromRotation(0, getYRot());
        }
        face(position().add(away));
        // Cleared only after the facing, which still needs the post position.
        entityData.set(POST, Optional.empty());
        setState(FREED);
    }

    private void tickFreed() {
        // Big hops forward while freed.
        if (onGround() && stateTicks > 2) {
            // Waits two ticks after freeing, then hops each time it lands: 0.45 forward, 0.65 up.
            double yaw = Math.toRadians(getYRot());
            setDeltaMovement(-Math.sin(yaw) * 0.45, 0.65, Math.cos(yaw) * 0.45);
            needsSync = true; // velocity set after super.tick() - push it to the client this tick
            level().broadcastEntityEvent(this, EVENT_HOP);
        }
        // Vanish in a puff after a while.
        if (stateTicks >= FREED_TICKS) {
            ((ServerLevel) level()).sendParticles(ParticleTypes.POOF, getX(), getY() + 1, getZ(), 30, 0.8, 0.8, 0.8, 0.05);
            // Discarded rather than killed, so no death loot follows; free() already paid the
            // coins.
            discard();
        }
    }

    /** Plays the post-pound effect on clients. */
    public void postPounded() {
        // ChompPostBlock.onGroundPound sends this to each Chomp tied to the pounded post.
        level().broadcastEntityEvent(this, EVENT_POST);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Death pays coins here; freeing pays them in free().
        Coins.burst(level, position().add(0, 1, 0), coins());
        post().ifPresent(p -> {
            if (level.getBlockState(p).getBlock() instanceof ChompPostBlock block) {
                // Schedule the post's removal; ChompPostBlock.tick removes it once no Chomp guards it.
                level.scheduleTick(p, block, ChompPostBlock.REMOVE_DELAY_TICKS);
            }
        });
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        // No fall damage from hops, lunges or yanks.
        return false;
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        save(Saved.out(output));
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        load(Saved.in(input));
    }

    private void save(Saved.Out out) {
        // Post is written only when present, and Freed only when true. TURN and LUNGE are not
        // saved and reload as IDLE.
        post().ifPresent(p -> out.putBlockPos("Post", p));
        if (state() == FREED) {
            out.putBoolean("Freed", true);
        }
    }

    private void load(Saved.In in) {
        in.getBlockPos("Post").ifPresent(this::setPost);
        if (in.getBoolean("Freed", false)) {
            // setState resets stateTicks, so a reloaded freed Chomp gets the full FREED_TICKS
            // again.
            setState(FREED);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        switch (id) {
            case EVENT_HOP -> EnemyEffects.play(this, EnemyEffects.CHAIN_CHOMP_HOP);
            case EVENT_LUNGE -> EnemyEffects.play(this, EnemyEffects.CHAIN_CHOMP_LUNGE);
            case EVENT_POST -> EnemyEffects.play(this, EnemyEffects.POUND_WOOD_POST);
            default -> super.handleEntityEvent(id);
        }
    }

    /** Interpolated body yaw for the renderer. */
    public float yaw(float partialTick) {
        return Mth.rotLerp(partialTick, yBodyRotO, yBodyRot);
    }

    @Override
    public boolean isPickable() {
        // A freed Chomp can't be picked by the crosshair.
        return state() != FREED && super.isPickable();
    }

    // Doesn't push other entities around.
    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected @Nullable SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Override
    protected @Nullable SoundEvent getDeathSound() {
        return null;
    }
}
