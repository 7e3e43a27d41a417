// Stand-in for Minecraft's net.minecraft.world.entity.EntityDimensions: an entity's width, height and eye height.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Minecraft's record also carries the entity's attachment points; this one holds only width,
 * height, eye height and the fixed flag.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    private static final float DEFAULT_EYE_HEIGHT = 0.85F;

    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * DEFAULT_EYE_HEIGHT, false);
    }

    public static EntityDimensions fixed(float width, float height) {
        return new EntityDimensions(width, height, height * DEFAULT_EYE_HEIGHT, true);
    }

    public EntityDimensions withEyeHeight(float eyeHeight) {
        return new EntityDimensions(this.width, this.height, eyeHeight, this.fixed);
    }

    public EntityDimensions scale(float factor) {
        return this.fixed || factor == 1.0F ? this
                : new EntityDimensions(this.width * factor, this.height * factor, this.eyeHeight * factor, false);
    }

    /** The box centred on pos horizontally, standing on it. */
    public AABB makeBoundingBox(Vec3 pos) {
        double half = this.width / 2.0;
        return new AABB(pos.x - half, pos.y, pos.z - half, pos.x + half, pos.y + this.height, pos.z + half);
    }
}
