/*
 * A server-side pickup for one owner's Power Star. The owner UUID lives in synced entity data as a
 * string, while the star id is a server-only field persisted through save and load. Each server
 * tick checks, in order: the star has an owner and an id; the owner is in this level; they don't
 * already have this star; they overlap it. On overlap it hands itself to ServerStars.collect and
 * then discards itself.
 */
package com.torrivio.retro64plus.stars;

import com.torrivio.retro64plus.server.ServerStars;
import com.torrivio.retro64plus.util.Saved;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * The collectible Power Star. Each star belongs to one player, whose UUID is
 * synced to clients; only that player can collect it.
 */
public final class PowerStarEntity extends Entity {
    /**
     * Blocks added to every side of the star's box. With the 0.8 size set in Stars, the pickup box
     * is 0.8 + 2 × 0.3 = 1.4 wide.
     */
    private static final double PICKUP_REACH = 0.3;
    /**
     * Stored as a string so the default can be empty; an empty value means no owner.
     */
    private static final EntityDataAccessor<String> OWNER =
            SynchedEntityData.defineId(PowerStarEntity.class, EntityDataSerializers.STRING);

    /**
     * Not synced, so clients always hold an empty id; on the server an empty id makes tick discard
     * the star.
     */
    private String starId = "";

    public PowerStarEntity(EntityType<? extends PowerStarEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public PowerStarEntity(
            Level level, double x, double y, double z, UUID owner, String starId) {
        this(Stars.POWER_STAR.get(), level);
        setPos(x, y, z);
        entityData.set(OWNER, owner.toString());
        this.starId = starId;
    }

    /**
     * An empty or unparsable string yields null, so a malformed synced or saved value is treated
     * as having no owner.
     */
    public @Nullable UUID owner() {
        String owner = entityData.get(OWNER);
        if (owner.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(owner);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String starId() {
        return starId;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, "");
    }

    @Override
    public void tick() {
        super.tick();
        // Client copies do nothing here; all ownership and collection logic runs on the server.
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        UUID owner = owner();
        if (owner == null || starId.isEmpty()) {
            discard();
            return;
        }
        if (!(level.getPlayerByUUID(owner) instanceof ServerPlayer player)) {
            // Owner is not in this level; keep the star until they are.
            return;
        }
        // A star the player already owns is removed without being collected again.
        if (ServerStars.has(player, starId)) {
            discard();
            return;
        }
        if (player.isAlive()
                && !player.isSpectator()
                && player.getBoundingBox().intersects(
                        getBoundingBox().inflate(PICKUP_REACH))) {
            // Collect runs before discard so ServerStars still gets a live entity.
            ServerStars.collect(player, this);
            discard();
        }
    }

    /**
     * Returning false ignores all damage, so the star can only leave the world through tick.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        load(Saved.in(input));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        save(Saved.out(output));
    }

    /**
     * A missing Owner key leaves OWNER at its empty default, and a missing Star key yields an
     * empty id; either way the next server tick discards the star.
     */
    private void load(Saved.In in) {
        in.getUuid("Owner").ifPresent(owner -> entityData.set(OWNER, owner.toString()));
        starId = in.getString("Star").orElse("");
    }

    /**
     * The owner is written only when it parses, so load never sees an empty Owner entry.
     */
    private void save(Saved.Out out) {
        UUID owner = owner();
        if (owner != null) {
            out.putUuid("Owner", owner);
        }
        out.putString("Star", starId);
    }
}
