// Stand-in for Minecraft's net.minecraft.world.entity.Entity: position, rotation, motion, box, synched data and save hooks.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

import org.jetbrains.annotations.Nullable;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create(ThreadLocalRandom.current().nextLong());
    protected final SynchedEntityData entityData;
    public int tickCount;
    public double xo, yo, zo;
    public float yRotO, xRotO;
    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb;
    private Pose pose = Pose.STANDING;
    public boolean noPhysics;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    /** Set when the velocity changed outside normal movement; the tracker sends it and clears it. */
    public boolean needsSync;
    public double fallDistance;
    private boolean onGround;
    /**
     * noGravity, shiftKeyDown, airSupply and pose are plain fields here; Minecraft keeps them in
     * synched entity data, so a client sees their changes.
     */
    private boolean noGravity;
    private boolean shiftKeyDown;
    private boolean invulnerable;
    private boolean removed;
    private int airSupply = 300;
    private int remainingFireTicks;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.bb = this.dimensions.makeBoundingBox(this.position);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    public enum MovementEmission {
        NONE,
        SOUNDS,
        EVENTS,
        ALL
    }

    protected MovementEmission getMovementEmission() {
        return MovementEmission.ALL;
    }

    // ---- ticking (the level's loop calls setOldPosAndRot, counts tickCount and calls tick)

    public void tick() {
        this.baseTick();
    }

    public void baseTick() {
        // Fire only counts down here; Minecraft's baseTick also hurts a burning entity every 20
        // ticks.
        if (this.remainingFireTicks > 0) this.remainingFireTicks--;
        if (this.isInLava()) this.fallDistance *= 0.5;
        if (this.getY() < this.level.getMinY() - 64) this.discard();
    }

    public void setOldPosAndRot() {
        this.xo = this.getX();
        this.yo = this.getY();
        this.zo = this.getZ();
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
    }

    public void handleEntityEvent(byte id) {
    }

    // ---- identity

    public Level level() {
        return this.level;
    }

    public EntityType<?> getType() {
        return this.type;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public SynchedEntityData getEntityData() {
        return this.entityData;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    /**
     * One shared instance for every entity here; Minecraft returns the level's own
     * damageSources().
     */
    public DamageSources damageSources() {
        return DAMAGE_SOURCES;
    }

    // ---- position, rotation and size

    public Vec3 position() {
        return this.position;
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(this.xo + (this.getX() - this.xo) * partialTick, this.yo + (this.getY() - this.yo) * partialTick,
                this.zo + (this.getZ() - this.zo) * partialTick);
    }

    public double getX() {
        return this.position.x;
    }

    public double getY() {
        return this.position.y;
    }

    public double getZ() {
        return this.position.z;
    }

    public double getEyeY() {
        return this.position.y + this.dimensions.eyeHeight();
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(this.position);
    }

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = this.dimensions.makeBoundingBox(this.position);
    }

    public void setPos(Vec3 pos) {
        this.setPos(pos.x, pos.y, pos.z);
    }

    /** Places the entity with no interpolation from its previous spot. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        this.setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
        this.setOldPosAndRot();
    }

    public Pose getPose() {
        return this.pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
        this.refreshDimensions();
    }

    public EntityDimensions getDimensions(Pose pose) {
        return this.type.getDimensions();
    }

    public void refreshDimensions() {
        // The box is swapped in place; Minecraft also nudges the entity out of nearby blocks when
        // it grows wider.
        this.dimensions = this.getDimensions(this.pose);
        this.bb = this.dimensions.makeBoundingBox(this.position);
    }

    public float getBbWidth() {
        return this.dimensions.width();
    }

    public float getBbHeight() {
        return this.dimensions.height();
    }

    public AABB getBoundingBox() {
        return this.bb;
    }

    public double distanceToSqr(Entity other) {
        return this.position.distanceToSqr(other.position);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(this.distanceToSqr(other));
    }

    // ---- motion

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public boolean onGround() {
        return this.onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0;
    }

    public boolean isNoGravity() {
        return this.noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return this.noGravity ? 0.0 : this.getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = this.getGravity();
        if (gravity != 0.0) this.deltaMovement = this.deltaMovement.add(0.0, -gravity, 0.0);
    }

    /** Moves by delta, stopping at block collision boxes one axis at a time (Y, then X, then Z). */
    public void move(MoverType type, Vec3 delta) {
        if (this.noPhysics) {
            this.setPos(this.position.add(delta));
            this.horizontalCollision = this.verticalCollision = false;
            return;
        }
        // The order is always Y, X, Z with no stepping up here; Minecraft moves Y first, then the
        // larger horizontal axis, and steps up ledges within the entity's step height.
        AABB box = this.bb;
        double dy = this.clip(box, 1, delta.y);
        box = box.move(0.0, dy, 0.0);
        double dx = this.clip(box, 0, delta.x);
        box = box.move(dx, 0.0, 0.0);
        double dz = this.clip(box, 2, delta.z);
        boolean hitX = dx != delta.x, hitZ = dz != delta.z;
        this.horizontalCollision = hitX || hitZ;
        this.verticalCollision = dy != delta.y;
        this.onGround = this.verticalCollision && delta.y < 0.0;
        this.setPos(this.getX() + dx, this.getY() + dy, this.getZ() + dz);
        if (this.horizontalCollision || this.verticalCollision) {
            Vec3 v = this.deltaMovement;
            this.deltaMovement = new Vec3(hitX ? 0.0 : v.x, this.verticalCollision ? 0.0 : v.y, hitZ ? 0.0 : v.z);
        }
        if (this.onGround) {
            if (this.fallDistance > 0.0) this.causeFallDamage(this.fallDistance, 1.0F, this.damageSources().fall());
            this.resetFallDistance();
        } else if (dy < 0.0) {
            this.fallDistance -= dy;
        }
    }

    /** How far the box can go along an axis (0 x, 1 y, 2 z) before a collision box stops it. */
    private double clip(AABB box, int axis, double d) {
        double done = 0.0;
        while (done != d) {
            double step = Math.abs(d - done) > 0.5 ? Math.copySign(0.5, d) : d - done;
            if (this.level.noCollision(shift(box, axis, done + step))) {
                done += step;
                continue;
            }
            // blocks are whole cubes here, so the stop is the next block boundary
            double edge = (d > 0 ? side(box, axis, true) : side(box, axis, false)) + done;
            double to = (d > 0 ? Math.floor(edge + step) : Math.ceil(edge + step)) - edge;
            if (to * step > 0.0 && this.level.noCollision(shift(box, axis, done + to))) done += to;
            return done;
        }
        return d;
    }

    private static AABB shift(AABB box, int axis, double d) {
        return axis == 0 ? box.move(d, 0.0, 0.0) : axis == 1 ? box.move(0.0, d, 0.0) : box.move(0.0, 0.0, d);
    }

    private static double side(AABB box, int axis, boolean max) {
        return axis == 0 ? (max ? box.maxX : box.minX) : axis == 1 ? (max ? box.maxY : box.minY) : (max ? box.maxZ : box.minZ);
    }

    /** Pushes the entity toward the nearest open side of the block at x, y, z. */
    protected void moveTowardsClosestSpace(double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        double fx = x - pos.getX(), fy = y - pos.getY(), fz = z - pos.getZ();
        Direction best = Direction.UP;
        double bestDistance = Double.MAX_VALUE;
        // Down is a candidate here; Minecraft tries only the four sides and up, so it never pushes
        // downward.
        for (Direction dir : Direction.values()) {
            BlockPos next = pos.relative(dir);
            if (this.level.getBlockState(next).isCollisionShapeFullBlock(this.level, next)) continue;
            double distance = dir == Direction.UP ? 1.0 - fy : dir == Direction.DOWN ? fy
                    : dir.getStepX() > 0 ? 1.0 - fx : dir.getStepX() < 0 ? fx : dir.getStepZ() > 0 ? 1.0 - fz : fz;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = dir;
            }
        }
        double push = this.random.nextFloat() * 0.2F + 0.1F;
        Vec3 v = this.deltaMovement.scale(0.75);
        int stepY = best == Direction.UP ? 1 : best == Direction.DOWN ? -1 : 0;
        this.deltaMovement = new Vec3(best.getStepX() != 0 ? best.getStepX() * push : v.x,
                stepY != 0 ? stepY * push : v.y, best.getStepZ() != 0 ? best.getStepZ() * push : v.z);
    }

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /** Pushes this entity and the other apart. */
    public void push(Entity other) {
        if (this.isPassengerOfSameVehicle(other) || other.noPhysics || this.noPhysics) return;
        double dx = other.getX() - this.getX(), dz = other.getZ() - this.getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) return;
        max = Math.sqrt(max);
        double scale = Math.min(1.0, 1.0 / max) * 0.05 / max;
        // An entity carrying passengers is still pushed here; Minecraft skips vehicles on both
        // sides.
        if (this.isPushable()) this.deltaMovement = this.deltaMovement.add(-dx * scale, 0.0, -dz * scale);
        if (other.isPushable()) other.deltaMovement = other.deltaMovement.add(dx * scale, 0.0, dz * scale);
    }

    /**
     * Compares direct vehicles here; Minecraft compares root vehicles, so riders of a stacked
     * mount also match.
     */
    private boolean isPassengerOfSameVehicle(Entity other) {
        return this.vehicle != null && this.vehicle == other.vehicle;
    }

    // ---- environment

    public boolean isInWater() {
        // Only the fluid at the feet block counts here; Minecraft tracks water contact over the
        // whole box each tick.
        return this.level.getFluidState(this.blockPosition()).is(FluidTags.WATER);
    }

    public boolean isInLava() {
        return this.level.getFluidState(this.blockPosition()).is(FluidTags.LAVA);
    }

    public void clearFire() {
        this.remainingFireTicks = 0;
    }

    public boolean isOnFire() {
        return this.remainingFireTicks > 0;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    // ---- state

    public boolean isAlive() {
        return !this.removed;
    }

    public boolean isRemoved() {
        return this.removed;
    }

    public void discard() {
        this.removed = true;
        // Passengers stay mounted here; Minecraft's removal also dismounts every passenger.
        this.stopRiding();
    }

    public boolean isInvulnerable() {
        return this.invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return this.shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    /** The scoreboard knows entities by their UUID (players by their name in the game). */
    public String getScoreboardName() {
        return getUUID().toString();
    }

    public @Nullable Team getTeam() {
        return level().getScoreboard().getPlayersTeam(getScoreboardName());
    }

    /** Allies: on the same scoreboard team. */
    public boolean isAlliedTo(Entity other) {
        Team team = getTeam();
        return team != null && team.isAlliedTo(other.getTeam());
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    @Nullable
    public ItemStack getPickResult() {
        return null;
    }

    // ---- riding

    public boolean isPassenger() {
        return this.vehicle != null;
    }

    @Nullable
    public Entity getVehicle() {
        return this.vehicle;
    }

    public boolean hasPassenger(Entity entity) {
        return this.passengers.contains(entity);
    }

    public boolean startRiding(Entity vehicle) {
        // Already riding fails here; Minecraft first dismounts the old vehicle and asks the new
        // one whether it accepts passengers.
        if (vehicle == this || this.vehicle != null) return false;
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (this.vehicle != null) {
            this.vehicle.passengers.remove(this);
            this.vehicle = null;
        }
    }

    // ---- drops

    @Nullable
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, this.getX(), this.getY(), this.getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[" + this.id + " at " + this.position + "]";
    }
}
