/*
 * Implements a consumable mushroom item that clears the recharge state of a cap item. Using it
 * calls recharging to find a cap whose charge component is not ready at the current game time,
 * checking the other hand before the inventory stacks. On the server, that cap loses its charge
 * component, one mushroom is consumed, a sound plays and a message names the cap. Both sides run
 * the same search, so the client reports success or failure in step with the server, but only the
 * server changes stacks and sends messages.
 */
package com.torrivio.retro64plus.shop;

import com.torrivio.retro64plus.caps.CapCharge;
import com.torrivio.retro64plus.caps.CapItem;
import com.torrivio.retro64plus.caps.Retro64PlusItems;
import com.torrivio.retro64plus.server.ServerSounds;
import com.torrivio.retro64plus.util.Compat;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class RechargeMushroomItem extends Item {

    public RechargeMushroomItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // SUCCESS only when a cap was found, FAIL otherwise, on either side.
        return useMushroom(level, player, hand) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }

    private boolean useMushroom(Level level, Player player, InteractionHand hand) {
        ItemStack mushroom = player.getItemInHand(hand);
        ItemStack cap = recharging(player, hand, level.getGameTime());
        if (cap == null) {
            // The overlay message is sent only from the server side, though the client also
            // returns false here.
            if (!level.isClientSide()) {
                Compat.overlay(player, Component.translatable("message.retro64plus.mushroom.nothing"));
            }
            return false;
        }
        if (!level.isClientSide()) {
            // Removing the component, rather than changing it, ends the recharge, because
            // isRecharging treats a cap with no charge component as not recharging.
            cap.remove(Retro64PlusItems.CAP_CHARGE.get());
            mushroom.consume(1, player);
            ServerSounds.play(player, player.position(), ServerSounds.ONE_UP);
            Compat.overlay(player, Component.translatable("message.retro64plus.mushroom.recharged", cap.getHoverName()));
        }
        return true;
    }

    /**
     * The cap worth recharging: a recharging cap in the other hand first, otherwise the first recharging cap
     * found in the inventory.
     */
    @Nullable
    private static ItemStack recharging(Player player, InteractionHand hand, long now) {
        // Flips the hand in use: MAIN_HAND gives OFF_HAND, and OFF_HAND gives MAIN_HAND.
        ItemStack other = player.getItemInHand(hand == InteractionHand.MAIN_HAND
            ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        if (isRecharging(other, now)) return other;

        for (ItemStack stack : Compat.mainItems(player.getInventory())) {
            if (isRecharging(stack, now)) return stack;
        }
        return null;
    }

    private static boolean isRecharging(ItemStack stack, long now) {
        if (!(stack.getItem() instanceof CapItem)) return false;
        CapCharge charge = stack.get(Retro64PlusItems.CAP_CHARGE.get());
        // A cap without the component, or whose charge is ready at now, is skipped.
        return charge != null && !charge.ready(now);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip(stack, tooltip);
    }

    private void tooltip(ItemStack stack, Consumer<Component> tooltip) {
        tooltip.accept(Component.translatable("item.retro64plus.recharge_mushroom.description").withStyle(ChatFormatting.GRAY));
    }

}
