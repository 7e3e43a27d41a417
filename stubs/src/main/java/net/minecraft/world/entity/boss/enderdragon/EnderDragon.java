// Stand-in for Minecraft's net.minecraft.world.entity.boss.enderdragon.EnderDragon: the dragon boss, its death animation ticks.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob implements Enemy {
    public int dragonDeathTime;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.noPhysics = true;
    }

    /** Flight phases are not modelled here: the dragon keeps its own motion. */
    @Override
    public void aiStep() {
        if (this.isDeadOrDying()) return;
        this.move(MoverType.SELF, this.getDeltaMovement());
    }

    /** A dragon brought to no health does not die at once (no death loot): its death runs in tickDeath. */
    @Override
    public void die(DamageSource source) {
    }

    /** The 200-tick death animation; the dragon goes away at its end. */
    @Override
    protected void tickDeath() {
        this.dragonDeathTime++;
        if (this.dragonDeathTime >= 200 && !this.level().isClientSide()) this.discard();
    }
}
