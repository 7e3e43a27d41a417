// Stand-in for Minecraft's net.minecraft.world.entity.OwnableEntity: an entity with an owner (tamed animals).
package net.minecraft.world.entity;

import org.jetbrains.annotations.Nullable;

public interface OwnableEntity {
    @Nullable EntityReference<LivingEntity> getOwnerReference();
}
