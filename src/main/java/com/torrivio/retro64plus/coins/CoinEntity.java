/*
 * Defines a coin entity that moves under gravity, water drag and ground friction each tick, and
 * bounces on hard landings. On the server it also ages toward despawn. Once old enough, it hands
 * itself to the first eligible nearby player through ServerCoins.collect and then removes itself.
 * The despawn game time lives in synced entity data so clients can read it. Value, age and the
 * dropped flag persist through save data, and loading rebuilds the despawn time from the saved
 * age.
 */
package com.torrivio.retro64plus.coins;

import com.torrivio.retro64plus.server.ServerCoins;
import com.torrivio.retro64plus.util.Saved;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

// A coin pickup that bounces around and is collected by nearby players.
public final class CoinEntity extends Entity {
   public static final int LIFETIME = 6000; // despawns after this many ticks
   public static final int BLINK_TICKS = 60;

   /**
    * Ticks of age before tryPickup starts running, so a freshly spawned coin cannot be grabbed
    * straight away.
    */
   private static final int PICKUP_DELAY = 10;
   /**
    * Extra distance added on every side of the 0.5-block bounding box when searching for players.
    */
   private static final double PICKUP_REACH = 0.25;
   /**
    * Absolute game time at which the coin despawns, synced to clients; the server's own removal in
    * tick counts age instead of reading this value.
    */
   private static final EntityDataAccessor<Long> DESPAWN_AT =
      SynchedEntityData.defineId(CoinEntity.class, EntityDataSerializers.LONG);

   private int value = 1;
   private int age;
   private boolean dropped;

   /**
    * Used by the entity type factory; it leaves value at 1 and the despawn time at the
    * Long.MAX_VALUE default until load sets them.
    */
   public CoinEntity(final EntityType<? extends CoinEntity> type, final Level level) {
      super(type, level);
   }

   /**
    * Clamps value to at least 1 (0 or -3 both become 1), picks a random yaw and sets despawn
    * LIFETIME ticks from now; it reads Coins.COIN, so Coins.register must have run first.
    */
   public CoinEntity(final Level level, final double x, final double y, final double z, final int value) {
      this(Coins.COIN.get(), level);
      this.setPos(x, y, z);
      this.value = Math.max(1, value);
      this.setYRot(this.random.nextFloat() * 360.0F);
      this.entityData.set(DESPAWN_AT, level.getGameTime() + LIFETIME);
   }

   public int value() {
      return this.value;
   }

   // True for coins that were marked as dropped when spawned.
   public boolean dropped() {
      return this.dropped;
   }

   /**
    * Returns this so it can be chained onto the constructor.
    */
   public CoinEntity markDropped() {
      this.dropped = true;
      return this;
   }

   public long despawnAt() {
      return this.entityData.get(DESPAWN_AT);
   }

   @Override
   protected void defineSynchedData(final SynchedEntityData.Builder builder) {
      builder.define(DESPAWN_AT, Long.MAX_VALUE);
   }

   @Override
   protected Entity.MovementEmission getMovementEmission() {
      return Entity.MovementEmission.NONE;
   }

   @Override
   protected double getDefaultGravity() {
      return 0.04;
   }

   @Override
   public void tick() {
      super.tick();
      // Stores the pre-move position as the previous position for this tick.
      this.xo = this.getX();
      this.yo = this.getY();
      this.zo = this.getZ();
      // In water, velocity loses 20% per tick with a slight sink, replacing normal gravity.
      if (this.isInWater()) {
         this.setDeltaMovement(this.getDeltaMovement().multiply(0.8, 0.8, 0.8).add(0.0, -0.005, 0.0));
      } else {
         this.applyGravity();
      }
      // Lava overwrites velocity with an upward pop of 0.2 and random sideways jitter of up to 0.2
      // either way.
      if (this.level().getFluidState(this.blockPosition()).is(FluidTags.LAVA)) {
         this.setDeltaMovement(
            (this.random.nextFloat() - this.random.nextFloat()) * 0.2, 0.2, (this.random.nextFloat() - this.random.nextFloat()) * 0.2
         );
      }
      // If the box overlaps blocks, nudges the coin toward the nearest free space, measured from
      // the box's vertical centre.
      if (!this.level().noCollision(this.getBoundingBox())) {
         this.moveTowardsClosestSpace(this.getX(), (this.getBoundingBox().minY + this.getBoundingBox().maxY) / 2.0, this.getZ());
      }
      // Vertical speed is sampled before move and friction change it; falling needs more than 0.1
      // downward, so a coin settling slowly does not keep bouncing.
      final double fallSpeed = this.getDeltaMovement().y;
      final boolean falling = fallSpeed < -0.1;
      this.move(MoverType.SELF, this.getDeltaMovement());
      // Ground friction is much stronger than air drag, while vertical speed always keeps 98%.
      final float friction = this.onGround() ? 0.58800006F : 0.98F;
      this.setDeltaMovement(this.getDeltaMovement().multiply(friction, 0.98, friction));
      // Bounce off the ground when landing from a fall, at half the sampled fall speed.
      if (this.onGround() && falling) {
         // For example, a sampled fall speed of -0.4 becomes an upward speed of 0.2.
         this.setDeltaMovement(this.getDeltaMovement().x, fallSpeed * -0.5, this.getDeltaMovement().z);
      }
      // Age increments before the checks, so the coin is discarded on the tick age reaches
      // LIFETIME and skips pickup that tick.
      if (this.level() instanceof ServerLevel) {
         if (++this.age >= LIFETIME) {
            this.discard();
         } else if (this.age >= PICKUP_DELAY) {
            this.tryPickup();
         }
      }
   }

   private void tryPickup() {
      // Takes the first alive non-spectator player touching the inflated box; collect runs before
      // discard, and the return stops a second player from collecting the same coin.
      for (final ServerPlayer player : this.level()
         .getEntitiesOfClass(ServerPlayer.class, this.getBoundingBox().inflate(PICKUP_REACH))) {
         if (player.isAlive() && !player.isSpectator()) {
            ServerCoins.collect(player, this);
            this.discard();
            return;
         }
      }
   }

   @Override
   public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
      // Delegates to hurtBy, so server-side damage is always reported as not taken.
      return this.hurtBy(source, amount);
   }

   // Coins ignore all damage.
   private boolean hurtBy(final DamageSource source, final float amount) {
      return false;
   }

   @Override
   public boolean isAttackable() {
      return false;
   }

   @Override
   protected void readAdditionalSaveData(final ValueInput input) {
      this.load(Saved.in(input));
   }

   @Override
   protected void addAdditionalSaveData(final ValueOutput output) {
      this.save(Saved.out(output));
   }

   private void load(final Saved.In in) {
      // Missing keys fall back to value 1, age 0 and not dropped; value is clamped as in the
      // constructor.
      this.value = Math.max(1, in.getInt("Value", 1));
      this.age = in.getInt("Age", 0);
      this.dropped = in.getBoolean("Dropped", false);
      // Rebuilds despawn from the remaining lifetime: age 5000 loaded at game time 100000 gives
      // 101000, and an age past LIFETIME clamps to the current time.
      this.entityData.set(DESPAWN_AT, this.level().getGameTime() + Math.max(0, LIFETIME - this.age));
   }

   private void save(final Saved.Out out) {
      out.putInt("Value", this.value);
      out.putInt("Age", this.age);
      // Written only when true, which matches the false default used by load.
      if (this.dropped) {
         out.putBoolean("Dropped", true);
      }
   }
}
