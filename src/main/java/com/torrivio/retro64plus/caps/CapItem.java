/*
 * Implements a cap item whose right-click starts a timed cap power for a Mario player on the
 * server and stamps a CapCharge recharge window onto the stack. The client side only checks
 * whether the use can succeed. The item bar and the tooltip read the same CapCharge against the
 * client clock in CapCharge.clientTime. The tooltip scales the cap's base ticks by the last synced
 * StarBonus duration.
 */
package com.torrivio.retro64plus.caps;

import com.torrivio.retro64plus.MarioHooks;
import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.server.ServerCaps;
import com.torrivio.retro64plus.server.ServerSounds;
import com.torrivio.retro64plus.server.ServerStars;
import com.torrivio.retro64plus.util.Compat;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/** One of Mario's three cap items. */
public final class CapItem extends Item {

    /**
     * Fixed at construction, it picks which power ServerCaps.start runs, plus the tooltip's
     * translation key and base duration.
     */
    private final MarioCap cap;

    public CapItem(MarioCap cap, Properties properties) {
        super(properties);
        this.cap = cap;
    }

    public MarioCap cap() {
        return cap;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // On the client, SUCCESS only means the local Mario passed the readiness check; the server
        // pass is what starts the cap and sets the timer.
        return useCap(level, player, hand) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }

    /**
     * Validates a right-click on both sides, but activates only on the server, where the cap is
     * started and the recharge timer is set.
     */
    private boolean useCap(Level level, Player player, InteractionHand hand) {
        var stack = player.getItemInHand(hand);
        var charge = stack.get(Retro64PlusItems.CAP_CHARGE.get());
        // The client sends no overlay and changes nothing, so a failed check here just yields
        // FAIL.
        if (level.isClientSide()) {
            return MarioHooks.isLocalMario(player)
                    && (charge == null || charge.ready(level.getGameTime()));
        }
        // The pattern also binds serverPlayer, which ServerCaps.start and ServerStars.count need
        // below.
        if (!(player instanceof ServerPlayer serverPlayer)
                || !MarioHooks.isServerMario(player)) {
            Compat.overlay(player, Component.translatable("message.retro64plus.cap.only_mario"));
            return false;
        }
        long gameTime = level.getGameTime();
        // A missing component means the cap has never been stamped, so it counts as ready.
        if (charge != null && !charge.ready(gameTime)) {
            Compat.overlay(player, Component.translatable(
                    "message.retro64plus.cap.recharging", seconds(charge.readyAt() - gameTime)));
            return false;
        }
        // The returned duration is placed ahead of the recharge, so the recharge clock only runs
        // once the power would have ended.
        long duration = ServerCaps.start(serverPlayer, cap);
        // Players with instabuild get no CapCharge, so for them the cap is always ready.
        if (!player.getAbilities().instabuild) {
            // Minutes become ticks as 60 × 20; for example 5 minutes with a Star multiplier of 0.8
            // gives 5 × 1200 × 0.8 = 4800 ticks.
            long recharge = Math.round(Retro64PlusConfig.server().capRechargeMinutes * 60.0 * 20.0
                    * Retro64PlusConfig.server().rechargeMultiplier(ServerStars.count(serverPlayer)));
            stack.set(Retro64PlusItems.CAP_CHARGE.get(),
                    new CapCharge(gameTime, gameTime + duration + recharge));
        }
        // Sound ids for the cap pickup.
        ServerSounds.play(player, player.position(), ServerSounds.CAP);
        ServerSounds.play(player, player.position(), ServerSounds.HERE_WE_GO);
        return true;
    }

    // ---------------------------------------------------------------- item-bar recharge

    /** The bar is shown only while the cap is charging. */
    @Override
    public boolean isBarVisible(ItemStack stack) {
        var charge = stack.get(Retro64PlusItems.CAP_CHARGE.get());
        return charge != null && !charge.ready(CapCharge.clientTime);
    }

    /** The recharge fraction, as bar width out of the fixed 13 px. */
    @Override
    public int getBarWidth(ItemStack stack) {
        var charge = stack.get(Retro64PlusItems.CAP_CHARGE.get());
        // For example, halfway through the recharge the progress is 0.5 and the width is round(13
        // × 0.5) = 7.
        return charge == null ? MAX_BAR_WIDTH : Math.round(MAX_BAR_WIDTH * charge.progress(CapCharge.clientTime));
    }

    /** A light blue. */
    @Override
    public int getBarColor(ItemStack stack) {
        return 0x5AB4FF;
    }

    // ------------------------------------------------------------------ tooltip

    @Override
    public void appendHoverText(
            ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip(stack, tooltip);
    }

    private void tooltip(ItemStack stack, Consumer<Component> tooltip) {
        // The key is built from itemName, for example item.retro64plus.wing_cap.description. The
        // duration line for the Wing Cap's 1200 ticks at a synced multiplier of 1.5 shows 90
        // seconds.
        tooltip.accept(Component.translatable("item.retro64plus." + cap.itemName + ".description")
                .withStyle(ChatFormatting.GRAY));
        // The base duration in seconds, scaled by the client's last synced Star bonus.
        tooltip.accept(Component.translatable("item.retro64plus.cap.duration",
                Math.round(cap.ticks * StarBonus.clientDuration / 20f))
                .withStyle(ChatFormatting.DARK_GRAY));
        var charge = stack.get(Retro64PlusItems.CAP_CHARGE.get());
        // This is the same ready test as isBarVisible, so the recharging line disappears at the
        // same moment as the bar.
        if (charge != null && !charge.ready(CapCharge.clientTime)) {
            tooltip.accept(Component.translatable("item.retro64plus.cap.recharging",
                            seconds(charge.readyAt() - CapCharge.clientTime))
                    .withStyle(ChatFormatting.BLUE));
        }
    }

    private static long seconds(long ticks) {
        // Rounds up, so a partial second counts as a whole one: 21 ticks gives 2, 20 gives 1 and 1
        // gives 1, and a cap still charging never shows 0.
        return (ticks + 19) / 20;
    }
}
