// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal: targets whoever last hurt the mob.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;
    private final Class<?>[] toIgnoreDamage;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        this.mob = mob;
        this.toIgnoreDamage = toIgnoreDamage;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = this.mob.getLastHurtByMob();
        if (attacker == null || this.mob.getLastHurtByMobTimestamp() == this.timestamp) return false;
        for (Class<?> ignored : this.toIgnoreDamage) {
            if (ignored.isInstance(attacker)) return false;
        }
        return attacker.isAlive() && attacker.canBeSeenAsEnemy();
    }

    @Override
    public void start() {
        this.mob.setTarget(this.mob.getLastHurtByMob());
        this.timestamp = this.mob.getLastHurtByMobTimestamp();
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = this.mob.getTarget();
        // Only life and enemy status count here; Minecraft also drops a target that is beyond
        // follow range or long unseen.
        return target != null && target.isAlive() && target.canBeSeenAsEnemy();
    }

    @Override
    public void stop() {
        this.mob.setTarget(null);
    }
}
