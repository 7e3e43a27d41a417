// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: abilities, inventory, messages and drops.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Creative and infinite materials both read only abilities.instabuild here, where Minecraft takes
 * them from the game mode.
 */
public abstract class Player extends Avatar {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();

    public Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public boolean isCreative() {
        return this.abilities.instabuild;
    }

    public boolean hasInfiniteMaterials() {
        return this.abilities.instabuild;
    }

    @Override
    public boolean isInvulnerable() {
        // The abilities' invulnerable flag blocks all harm here; Minecraft checks it per damage
        // source and lets bypassing sources through.
        return super.isInvulnerable() || this.abilities.invulnerable;
    }

    /** The action bar line; the server and client players deliver it. */
    public void sendOverlayMessage(Component message) {
    }

    /** A chat line; the server and client players deliver it. */
    public void sendSystemMessage(Component message) {
    }

    @Override
    public ItemStack getMainHandItem() {
        return this.inventory.getSelectedItem();
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            this.inventory.setSelectedItem(stack);
        } else {
            super.setItemInHand(hand, stack);
        }
    }

    /** Throws the stack from eye height, forward or (throwRandomly) any way; the server adds it to the level. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(this.level(), this.getX(), this.getEyeY() - 0.3, this.getZ(), stack);
        item.setPickUpDelay(40);
        if (throwRandomly) {
            float speed = this.random.nextFloat() * 0.5F;
            float angle = this.random.nextFloat() * (float) (Math.PI * 2.0);
            item.setDeltaMovement(-Math.sin(angle) * speed, 0.2, Math.cos(angle) * speed);
        } else {
            // Forward throws get no random spread, unlike Minecraft.
            item.setDeltaMovement(Vec3.directionFromRotation(this.getXRot(), this.getYRot()).scale(0.3).add(0.0, 0.1, 0.0));
        }
        if (!this.level().isClientSide()) this.level().addFreshEntity(item);
        return item;
    }
}
