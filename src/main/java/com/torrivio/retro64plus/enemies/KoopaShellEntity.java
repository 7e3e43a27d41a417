/*
 * Runs a loose Koopa shell as a simple physics entity: each tick it applies gravity or water lift,
 * pushes out of blocks, moves and damps its velocity, and removes itself in lava. Damage from a
 * player or a right-click turns it into an item, while fire and explosions make it vanish in a
 * puff. onRide removes it when a nearby Mario player takes hold of it. A shell marked through
 * knockedOff also ages and vanishes after KNOCKED_OFF_LIFETIME ticks, and the flag and age are
 * kept across saves.
 */
package com.torrivio.retro64plus.enemies;

import com.torrivio.retro64plus.MarioHooks;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.util.Compat;
import com.torrivio.retro64plus.util.Saved;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A loose Koopa shell lying in the world. It falls, floats in water, slides to a stop,
 * and can be picked up as an item; lava, fire and explosions destroy it.
 */
public final class KoopaShellEntity extends Entity {
    public static final float SPIN_PER_TICK = 33.75F;
    /**
     * Compared as a square with distanceToSqr in onRide, so a hold works from under 3 blocks away.
     */
    private static final double RIDE_REACH = 3.0;
    /** Ticks a shell knocked off a Koopa lasts before it poofs away. */
    private static final int KNOCKED_OFF_LIFETIME = 6000;

    private boolean knockedOff;
    /**
     * Counts only on the server and only while knockedOff; it is saved, so the lifetime carries
     * over a reload.
     */
    private int age;

    public KoopaShellEntity(EntityType<? extends KoopaShellEntity> type, Level level) {
        super(type, level);
    }

    public KoopaShellEntity(Level level, Vec3 pos) {
        this(Enemies.KOOPA_SHELL.get(), level);
        setPos(pos);
        setYRot(random.nextFloat() * 360.0f);
    }

    /** Marks the shell as knocked off a Koopa, so it expires after a while. */
    public KoopaShellEntity knockedOff() {
        knockedOff = true;
        return this;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected MovementEmission getMovementEmission() {
        return MovementEmission.NONE;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }

    @Override
    public void tick() {
        super.tick();

        // Example: 6000 ticks is five minutes at 20 ticks per second.
        if (!level().isClientSide() && knockedOff && ++age >= KNOCKED_OFF_LIFETIME) {
            poof((ServerLevel) level(), position());
            discard();
            return;
        }

        if (isInWater()) {
            // Water replaces gravity: velocity is scaled by 0.8 and lifted by 0.02 each tick. With
            // the later 0.98 damping, the upward speed levels off near 0.09.
            setDeltaMovement(getDeltaMovement().multiply(0.8, 0.8, 0.8).add(0.0, 0.02, 0.0));
        } else {
            applyGravity();
        }

        // Push a buried shell toward the nearest open space.
        if (!level().noCollision(getBoundingBox())) {
            double midY = (getBoundingBox().minY + getBoundingBox().maxY) / 2.0;
            moveTowardsClosestSpace(getX(), midY, getZ());
        }
        move(MoverType.SELF, getDeltaMovement());
        // Each tick keeps about 59% of horizontal speed on the ground versus 98% in the air; a
        // slide at 0.3 drops to about 0.18 after one grounded tick.
        float friction = onGround() ? 0.58800006f : 0.98f;
        setDeltaMovement(getDeltaMovement().multiply(friction, 0.98, friction));

        // Particles appear on the client only; the lava check runs on the server only.
        if (level().isClientSide()) {
            if (tickCount % 4 == 0) {
                level().addParticle(ParticleTypes.END_ROD,
                        getX() + (random.nextDouble() - 0.5) * 0.8,
                        getY() + 0.1 + random.nextDouble() * 0.4,
                        getZ() + (random.nextDouble() - 0.5) * 0.8,
                        0.0,
                        0.02,
                        0.0);
            }
        } else if (isInLava()) {
            poof((ServerLevel) level(), position());
            discard();
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return hurtBy(source, amount);
    }

    private boolean hurtBy(DamageSource source, float amount) {
        // Damage does nothing on the client or once the shell is removed.
        if (!(level() instanceof ServerLevel level) || isRemoved()) {
            return false;
        }
        if (isInvulnerable() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        // Any damage caused by a player picks the shell up; creative players get no item.
        if (source.getEntity() instanceof Player player) {
            if (!player.getAbilities().instabuild) {
                spawnAtLocation(level, new ItemStack(Enemies.KOOPA_SHELL_ITEM.get()));
            }
            discard();
            return true;
        }
        if (source.is(DamageTypeTags.IS_EXPLOSION) || source.is(DamageTypeTags.IS_FIRE)) {
            poof(level, position());
            discard();
            return true;
        }
        // Other damage is ignored and the shell stays.
        return false;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return pickUp(player);
    }

    private InteractionResult pickUp(Player player) {
        // The item is made and the shell removed on the server only; the client still reports
        // success so the interaction counts.
        if (!level().isClientSide() && isAlive()) {
            // Goes into the inventory, or drops at the player's feet when it is full.
            ItemStack stack = new ItemStack(Enemies.KOOPA_SHELL_ITEM.get());
            if (!player.getInventory().add(stack)) Compat.drop(player, stack);
            discard();
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public ItemStack getPickResult() {
        return new ItemStack(Enemies.KOOPA_SHELL_ITEM.get());
    }

    /** Puff of smoke where a shell vanishes. */
    public static void poof(ServerLevel level, Vec3 at) {
        level.sendParticles(ParticleTypes.POOF, at.x, at.y + 0.2, at.z, 10, 0.3, 0.1, 0.3, 0.02);
    }

    // --- holding a shell ---------------------------------------------------------------

    /**
     * A Mario player asks to hold a shell: within reach the shell is removed from the world,
     * otherwise the client is told to release it.
     */
    public static void onRide(Payloads.Hold payload, ServerPlayer player) {
        // Every check must pass for the shell to be removed. A missing entity, another type, a
        // dead shell or player, a non-Mario player, or a distance of 3 blocks or more sends a
        // Release for the same id instead.
        Entity entity = Compat.level(player).getEntity(payload.entityId());
        if (entity instanceof KoopaShellEntity shell
                && shell.isAlive()
                && player.isAlive()
                && MarioHooks.isServerMario(player)
                && shell.distanceToSqr(player) < RIDE_REACH * RIDE_REACH) {
            shell.discard();
        } else {
            Services.NETWORK.sendToPlayer(player, new Payloads.Release(payload.entityId()));
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        load(Saved.in(input));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        save(Saved.out(output));
    }

    private void load(Saved.In in) {
        knockedOff = in.getBoolean("KnockedOff", false);
        age = in.getInt("Age", 0);
    }

    private void save(Saved.Out out) {
        // Ordinary shells write nothing, and load then falls back to false and 0.
        if (knockedOff) {
            out.putBoolean("KnockedOff", true);
            out.putInt("Age", age);
        }
    }
}
