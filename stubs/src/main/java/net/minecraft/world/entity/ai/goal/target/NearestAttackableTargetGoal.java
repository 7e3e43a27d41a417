// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal: targets the nearest entity of a class.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jetbrains.annotations.Nullable;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob mob;
    protected final Class<T> targetType;
    protected final boolean mustSee;
    @Nullable protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this.mob = mob;
        this.targetType = targetType;
        this.mustSee = mustSee;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    private double range() {
        return this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    private boolean valid(LivingEntity entity) {
        return entity != this.mob && entity.isAlive() && entity.canBeSeenAsEnemy()
                && this.mob.distanceToSqr(entity) <= this.range() * this.range()
                && (!this.mustSee || this.mob.hasLineOfSight(entity));
    }

    @Override
    public boolean canUse() {
        if (this.mob.getRandom().nextInt(10) != 0) return false;
        double r = this.range();
        this.target = this.mob.level().getEntitiesOfClass(this.targetType, this.mob.getBoundingBox().inflate(r, 4.0, r),
                this::valid).stream().min(Comparator.comparingDouble(this.mob::distanceToSqr)).orElse(null);
        return this.target != null;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity current = this.mob.getTarget();
        // With mustSee, losing sight drops the target at once here; Minecraft keeps it through a
        // short unseen spell before giving up.
        return current != null && this.valid(current);
    }

    @Override
    public void start() {
        this.mob.setTarget(this.target);
    }

    @Override
    public void stop() {
        this.mob.setTarget(null);
        this.target = null;
    }
}
