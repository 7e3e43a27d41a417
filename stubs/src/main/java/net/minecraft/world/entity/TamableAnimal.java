// Stand-in for Minecraft's net.minecraft.world.entity.TamableAnimal: an animal a player can tame, then its owner.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class TamableAnimal extends PathfinderMob implements OwnableEntity {
    @Nullable private EntityReference<LivingEntity> owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * Only records the owner; Minecraft's tame also sets the tamed state.
     */
    public void tame(Player player) {
        this.owner = new EntityReference<>(player.getUUID());
    }

    @Override
    public @Nullable EntityReference<LivingEntity> getOwnerReference() {
        return this.owner;
    }
}
