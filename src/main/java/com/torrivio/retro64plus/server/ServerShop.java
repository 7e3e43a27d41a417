package com.torrivio.retro64plus.server;

import com.torrivio.retro64plus.caps.Retro64PlusItems;
import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.util.Compat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** The coin shop's server half: remembers opened shops, validates and fills purchases. */
public final class ServerShop {
    /** Max distance from the shop block's center at which a purchase is accepted. */
    private static final double REACH = 8.0;

    /**
     * Offers are captured at opening time. A purchase index refers to this list, so later config
     * changes don't alter what an index buys.
     */
    private record OpenShop(ResourceKey<Level> dimension, BlockPos pos, List<Payloads.Offer> offers) {}

    /**
     * Each player has at most one open shop. Opening another one replaces it.
     */
    private static final Map<UUID, OpenShop> OPEN = new HashMap<>();

    private ServerShop() {}

    public static void init() {
        // Quitting closes the shop.
        Services.PLATFORM.onPlayerLeave(player -> OPEN.remove(player.getUUID()));
    }

    /**
     * Opens the shop for a player who used a coin shop: sends the configured
     * offers (unknown or air items drop out) and remembers them for buying.
     */
    public static void open(ServerPlayer player, BlockPos pos) {
        var offers = offers();
        // immutable() keeps a mutable position from the caller from changing the stored one.
        OPEN.put(player.getUUID(), new OpenShop(player.level().dimension(), pos.immutable(), offers));
        Services.NETWORK.sendToPlayer(player, new Payloads.ShopOffers(offers));
    }

    static List<Payloads.Offer> offers() {
        var offers = new ArrayList<Payloads.Offer>();
        for (var offer : Retro64PlusConfig.server().shopOffers) {
            Item item = item(offer.item);
            // Unknown ids simply drop out.
            if (item == null) continue;
            offers.add(new Payloads.Offer(new ItemStack(item, offer.count), offer.price, offer.stars));
        }
        return offers;
    }

    @Nullable
    private static Item item(String id) {
        var key = Identifier.tryParse(id);
        if (key == null) return null;
        var item = BuiltInRegistries.ITEM.getValue(key);
        // An unregistered id resolves to air here, so air is treated the same as unknown.
        return item == Items.AIR ? null : item;
    }

    /** Buys an offer: checks the stars and coins, takes the coins, gives the items. */
    public static void onBuy(Payloads.ShopBuy payload, ServerPlayer player) {
        var shop = OPEN.get(player.getUUID());
        // Dead or spectating players can't buy, but their shop stays open.
        if (shop == null || !player.isAlive() || player.isSpectator()) return;
        if (!player.level().dimension().equals(shop.dimension())
                || !player.level().getBlockState(shop.pos()).is(Retro64PlusItems.COIN_SHOP.get())
                || player.position().distanceToSqr(Vec3.atCenterOf(shop.pos())) > REACH * REACH) {
            // Any failed location check closes the shop, and the player has to open it again.
            OPEN.remove(player.getUUID()); // walked off or the shop broke
            return;
        }
        int index = payload.index();
        // The index comes from the client and is bounds-checked against the remembered offers.
        if (index < 0 || index >= shop.offers().size()) return;
        var offer = shop.offers().get(index);
        // Stars are checked before coins, so a player short of both sees the stars message.
        if (ServerStars.count(player) < offer.stars()) {
            Compat.overlay(player,
                    Component.translatable("message.retro64plus.shop.stars", offer.stars()));
            return;
        }
        if (ServerCoins.coins(player) < offer.price()) {
            Compat.overlay(player,
                    Component.translatable("message.retro64plus.shop.coins", offer.price()));
            return;
        }
        ServerCoins.add(player, -offer.price());
        var bought = offer.stack().copy();
        player.getInventory().add(bought);
        // Whatever didn't fit in the inventory is left in the stack and dropped at the player.
        if (!bought.isEmpty()) Compat.drop(player, bought);
        // The sound plays at the shop block rather than at the player.
        ServerSounds.play(player, Vec3.atCenterOf(shop.pos()), ServerSounds.COIN);
    }
}
