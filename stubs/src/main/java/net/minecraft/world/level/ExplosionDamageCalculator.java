// Stand-in for Minecraft's net.minecraft.world.level.ExplosionDamageCalculator: damage an explosion deals an entity.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class ExplosionDamageCalculator {
    /** Falls off linearly with distance over twice the radius, scaled by the exposed fraction. */
    public float getEntityDamageAmount(Explosion explosion, Entity entity, float seen) {
        float reach = explosion.radius() * 2.0F;
        double falloff = (1.0 - Math.sqrt(entity.position().distanceToSqr(explosion.center())) / reach) * seen;
        return (float) ((falloff * falloff + falloff) / 2.0 * 7.0 * reach + 1.0);
    }
}
