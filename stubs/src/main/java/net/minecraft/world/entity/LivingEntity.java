// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: health from attributes, damage, death, hands and effects.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public int hurtTime;
    public int deathTime;
    public int invulnerableTime;
    private float lastHurt;
    /**
     * These attacker fields are only ever overwritten, never cleared, whereas Minecraft forgets
     * the last attacking mob and player about 100 ticks after their last hit.
     */
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable private Player lastHurtByPlayer;
    @Nullable private Entity lastHurtMob;
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private ItemStack offhandItem = ItemStack.EMPTY;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private Optional<BlockPos> sleepingPos = Optional.empty();
    @Nullable private Direction bedOrientation;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type);
        this.health = this.getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED);
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.setHealth(input.getFloatOr("Health", this.getMaxHealth()));
        this.hurtTime = input.getIntOr("HurtTime", 0);
        this.deathTime = input.getIntOr("DeathTime", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", this.health);
        output.putInt("HurtTime", this.hurtTime);
        output.putInt("DeathTime", this.deathTime);
    }

    // ---- attributes and health

    public double getAttributeValue(Holder<Attribute> attribute) {
        return this.attributes.hasAttribute(attribute) ? this.attributes.getBaseValue(attribute)
                : attribute.value().defaultValue();
    }

    public float getHealth() {
        return this.health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, this.getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) this.getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getAbsorptionAmount() {
        return this.absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    public void heal(float amount) {
        if (this.getHealth() > 0.0F) this.setHealth(this.getHealth() + amount);
    }

    public boolean isDeadOrDying() {
        return this.getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !this.isRemoved() && this.getHealth() > 0.0F;
    }

    // ---- ticking

    @Override
    public void tick() {
        super.tick();
        this.aiStep();
        this.yBodyRotO = this.yBodyRot;
        if (this.hurtTime > 0) this.hurtTime--;
        if (this.invulnerableTime > 0) this.invulnerableTime--;
        this.activeEffects.values().removeIf(effect -> !effect.tick());
        if (this.isDeadOrDying() && !this.isRemoved()) this.tickDeath();
    }

    /** Movement for this tick: the server's AI (unless immobile), gravity, moving with collisions, then drag. A client's
     *  copy does not move itself: its position comes from the server. */
    public void aiStep() {
        if (this.level().isClientSide()) return;
        if (!this.isImmobile()) this.serverAiStep();
        if (this.isInWater()) {
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.setDeltaMovement(this.getDeltaMovement().scale(0.8).add(0.0, -this.getGravity() / 4.0, 0.0));
            return;
        }
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.applyGravity();
        // Ground friction is fixed at 0.546 (0.6 × 0.91), where Minecraft takes the slipperiness
        // of the block underfoot, so ice slides no further than stone here.
        float friction = this.onGround() ? 0.546F : 0.91F;
        this.setDeltaMovement(this.getDeltaMovement().multiply(friction, 0.98, friction));
    }

    protected void serverAiStep() {
    }

    protected boolean isImmobile() {
        return this.isDeadOrDying();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }

    protected void tickDeath() {
        if (++this.deathTime >= 20 && !this.level().isClientSide() && !this.isRemoved()) {
            this.level().broadcastEntityEvent(this, (byte) 60);
            // Minecraft removes a dead entity with the killed removal reason; discard removes it
            // with the discarded reason instead.
            this.discard();
        }
    }

    // ---- damage and death

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Unlike Minecraft's hurtServer, no armor, enchantment or effect reduction, no shield
        // blocking, no knockback from the hit and no hurt or death sound happen here.
        if (this.isInvulnerable() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        if (this.isDeadOrDying() || this.isRemoved()) return false;
        if (this.invulnerableTime > 10) {
            // still in the frames after a hit: only the part above the last hit counts
            if (amount <= this.lastHurt) return false;
            this.actuallyHurt(amount - this.lastHurt);
        } else {
            this.actuallyHurt(amount);
            this.invulnerableTime = 20;
            this.hurtTime = 10;
            level.broadcastDamageEvent(this, source);
        }
        this.lastHurt = amount;
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            this.lastHurtByMob = living;
            this.lastHurtByMobTimestamp = this.tickCount;
        }
        if (attacker instanceof Player player) this.lastHurtByPlayer = player;
        if (this.isDeadOrDying()) this.die(source);
        return true;
    }

    private void actuallyHurt(float amount) {
        float absorbed = Math.min(amount, this.absorptionAmount);
        this.absorptionAmount -= absorbed;
        this.setHealth(this.getHealth() - (amount - absorbed));
    }

    public void die(DamageSource source) {
        if (this.isRemoved() || this.dead) return;
        this.dead = true;
        if (this.level() instanceof ServerLevel level) {
            this.dropAllDeathLoot(level, source);
            level.broadcastEntityEvent(this, (byte) 3);
        }
        this.setPose(Pose.DYING);
    }

    public void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Minecraft also drops the loot table, equipment and experience here; this stub only calls
        // dropCustomDeathLoot, whose body is empty in this class.
        this.dropCustomDeathLoot(level, source, this.lastHurtByPlayer != null);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    /** Client side of a hurt: the hurt flash. */
    public void handleDamageEvent(DamageSource source) {
        this.hurtTime = 10;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        int damage = (int) Math.ceil((fallDistance - 3.0) * multiplier);
        if (damage <= 0) return false;
        return this.level() instanceof ServerLevel level && this.hurtServer(level, source, damage);
    }

    public void knockback(double strength, double x, double z, DamageSource source, float angle) {
        strength *= 1.0 - this.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        this.needsSync = true;
        Vec3 v = this.getDeltaMovement();
        Vec3 away = new Vec3(x, 0.0, z).normalize().scale(strength);
        this.setDeltaMovement(v.x / 2.0 - away.x, this.onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y,
                v.z / 2.0 - away.z);
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return this.lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return this.lastHurtByMobTimestamp;
    }

    @Nullable
    public Player getLastHurtByPlayer() {
        return this.lastHurtByPlayer;
    }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity;
    }

    /** Who gets the credit for this entity's death. */
    @Nullable
    public Entity getKillCredit() {
        return this.lastHurtByPlayer != null ? this.lastHurtByPlayer : this.lastHurtByMob;
    }

    public boolean canBeSeenAsEnemy() {
        return !this.isInvulnerable() && this.isAlive() && !this.isSpectator();
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    // ---- sight and contact

    /** True when no full block lies on the line between the two eyes. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != this.level()) return false;
        Vec3 from = new Vec3(this.getX(), this.getEyeY(), this.getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        // Samples four points per block along the line and stops only at full-cube collision
        // shapes, so slabs, fences and panes never block sight here, where Minecraft casts a ray
        // against collision shapes.
        int steps = (int) Math.ceil(from.distanceTo(to) * 4.0);
        for (int i = 1; i < steps; i++) {
            BlockPos pos = BlockPos.containing(from.lerp(to, (double) i / steps));
            if (this.level().getBlockState(pos).isCollisionShapeFullBlock(this.level(), pos)) return false;
        }
        return true;
    }

    @Override
    public boolean isPushable() {
        return this.isAlive() && !this.isSpectator();
    }

    @Override
    public boolean isPickable() {
        return !this.isRemoved();
    }

    protected void doPush(Entity entity) {
        entity.push(this);
    }

    // ---- hands

    public ItemStack getMainHandItem() {
        return this.mainHandItem;
    }

    public ItemStack getOffhandItem() {
        return this.offhandItem;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? this.getMainHandItem() : this.getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            this.mainHandItem = stack;
        } else {
            this.offhandItem = stack;
        }
    }

    public HumanoidArm getMainArm() {
        // Always right here; Minecraft lets players choose their main arm and makes some mobs
        // left-handed.
        return HumanoidArm.RIGHT;
    }

    // ---- effects

    public boolean addEffect(MobEffectInstance effect) {
        // Replaces any effect of the same kind outright and always returns true; Minecraft merges
        // with an existing instance, keeping the stronger or longer one, and refuses effects the
        // entity is immune to.
        this.activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return this.activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return this.activeEffects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return this.activeEffects.values();
    }

    // ---- sleeping

    public boolean isSleeping() {
        return this.sleepingPos.isPresent();
    }

    public Optional<BlockPos> getSleepingPos() {
        return this.sleepingPos;
    }

    /** Lies down in the bed at pos, whose head points the given way. */
    public void startSleeping(BlockPos pos, Direction bedOrientation) {
        this.sleepingPos = Optional.of(pos);
        this.bedOrientation = bedOrientation;
        this.setPose(Pose.SLEEPING);
    }

    public void stopSleeping() {
        this.sleepingPos = Optional.empty();
        this.bedOrientation = null;
        this.setPose(Pose.STANDING);
    }

    @Nullable
    public Direction getBedOrientation() {
        return this.bedOrientation;
    }

    // ---- size

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return this.getDefaultDimensions(pose);
    }

    public EntityDimensions getDefaultDimensions(Pose pose) {
        // Ignores pose and scale: Minecraft gives sleeping entities a small fixed box and scales
        // the type's size for babies.
        return this.getType().getDimensions();
    }
}
