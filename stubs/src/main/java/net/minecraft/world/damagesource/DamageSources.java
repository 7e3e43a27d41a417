// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: factory of the common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Needs no registry here; Minecraft builds it from a RegistryAccess and resolves each type to a
 * registry holder.
 */
public class DamageSources {
    private final DamageSource generic = source(DamageTypes.GENERIC);
    private final DamageSource lava = source(DamageTypes.LAVA);
    private final DamageSource fall = source(DamageTypes.FALL);

    private static DamageSource source(ResourceKey<DamageType> type) {
        return new DamageSource(type, null, null);
    }

    public DamageSource generic() {
        return this.generic;
    }

    public DamageSource lava() {
        return this.lava;
    }

    public DamageSource fall() {
        return this.fall;
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(DamageTypes.PLAYER_ATTACK, player, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(DamageTypes.MOB_ATTACK, mob, mob);
    }

    /** A blast from the direct entity; with a causing entity it counts as a player explosion. */
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION,
                direct, causing);
    }
}
