// Stand-in for Minecraft's net.minecraft.world.level.entity.EntityTypeTest: a typed filter over entities.
package net.minecraft.world.level.entity;

import org.jetbrains.annotations.Nullable;

public interface EntityTypeTest<B, T extends B> {
    /** The entity as T when it passes, else null. */
    @Nullable T tryCast(B entity);

    Class<? extends B> getBaseClass();
}
