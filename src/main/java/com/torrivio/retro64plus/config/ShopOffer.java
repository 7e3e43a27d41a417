package com.torrivio.retro64plus.config;

import java.util.ArrayList;
import java.util.List;

/** One shop line: the item, how many one purchase gives, its coin price, the stars to buy it. */
public final class ShopOffer {
    public String item;
    /**
     * Gson builds offers through the no-argument constructor, so an entry without "count" keeps 1.
     */
    public int count = 1;
    public int price;
    /** Power Stars the buyer must own. */
    public int stars;


    public ShopOffer() {
    }

    /**
     * Values here are not clamped; clean() bounds them later.
     */
    ShopOffer(String item, int count, int price, int stars) {
        this.item = item;
        this.count = count;
        this.price = price;
        this.stars = stars;
    }

    /** The offers a new settings file starts with. */
    static List<ShopOffer> defaults() {
        // A fresh ArrayList on each call, because clean() removes and truncates offers in place.
        return new ArrayList<>(List.of(
                new ShopOffer("retro64plus:wing_cap", 1, 150, 1),
                new ShopOffer("retro64plus:metal_cap", 1, 250, 3),
                new ShopOffer("retro64plus:vanish_cap", 1, 250, 5),
                new ShopOffer("retro64plus:recharge_mushroom", 1, 40, 0),
                new ShopOffer("minecraft:golden_carrot", 1, 5, 0),
                new ShopOffer("minecraft:cooked_beef", 1, 3, 0),
                new ShopOffer("minecraft:golden_apple", 1, 60, 0),
                new ShopOffer("minecraft:emerald", 1, 10, 0),
                new ShopOffer("minecraft:diamond", 1, 200, 0),
                new ShopOffer("minecraft:ender_pearl", 1, 15, 0)));
    }
}
