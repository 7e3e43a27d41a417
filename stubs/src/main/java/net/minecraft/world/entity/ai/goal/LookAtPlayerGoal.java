// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.LookAtPlayerGoal: now and then looks at a nearby entity of a class.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jetbrains.annotations.Nullable;

public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    protected final Class<? extends LivingEntity> lookAtType;
    protected final float lookDistance;
    @Nullable protected LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        this.setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (this.mob.getRandom().nextFloat() >= 0.02F) return false;
        // Unlike Minecraft's goal, which looks at the mob's current target when it has one, this
        // always picks the nearest live entity of the class.
        this.lookAt = this.mob.level().getEntitiesOfClass(this.lookAtType,
                        this.mob.getBoundingBox().inflate(this.lookDistance, 3.0, this.lookDistance),
                        e -> e != this.mob && e.isAlive()).stream()
                .min(Comparator.comparingDouble(this.mob::distanceToSqr)).orElse(null);
        return this.lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return this.lookAt != null && this.lookAt.isAlive() && this.lookTime > 0
                && this.mob.distanceToSqr(this.lookAt) <= this.lookDistance * this.lookDistance;
    }

    @Override
    public void start() {
        this.lookTime = 40 + this.mob.getRandom().nextInt(40);
    }

    @Override
    public void stop() {
        this.lookAt = null;
    }

    @Override
    public void tick() {
        if (this.lookAt != null) {
            this.mob.getLookControl().setLookAt(this.lookAt, 10.0F, 40.0F);
            this.lookTime--;
        }
    }
}
