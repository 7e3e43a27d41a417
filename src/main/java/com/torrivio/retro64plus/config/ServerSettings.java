/*
 * Holds the world's balance settings as public SerialEntry fields read from the server file.
 * clean() puts every number into a fixed range, using defaults for non-finite doubles, and repairs
 * the shop and character lists in place. allowedCharacterBits() turns the character list into a
 * bitmask. The two multiplier methods pass the star settings to StarBonus, which computes the cap
 * and recharge factors for a star count.
 */
package com.torrivio.retro64plus.config;

import com.torrivio.retro64plus.MarioCharacter;
import com.torrivio.retro64plus.caps.StarBonus;

import java.util.ArrayList;
import java.util.List;

/** World balance (retro64plus-server.json5). */
public final class ServerSettings {
    @SerialEntry(comment = """
            Multiplies the damage Mario's attacks deal (punches, kicks, dives, ground pounds, stomps).
            1.0 is the mod's default, scaled to vanilla weapons. 0 makes them harmless.""")
    public double attackDamageMultiplier = 1.0;

    @SerialEntry(comment = """
            Characters players may choose: any of "mario", "luigi", "skin" (their own skin on
            Mario's skeleton). A player who picked another one plays as the first of these.""")
    public List<String> allowedCharacters = new ArrayList<>(List.of("mario", "luigi", "skin"));

    @SerialEntry(comment = "Minutes a cap takes to recharge after it runs out. 0: ready again at once.")
    public double capRechargeMinutes = 5.0;

    @SerialEntry(comment = """
            Whether a ground pound breaks the soft block Mario lands on (the
            retro64plus:ground_pound_breakable block tag: glass, leaves, plants, ice, snow). Player rules apply
            either way: spawn protection, adventure mode and protection mods stop it.""")
    public boolean groundPoundBreaksBlocks = true;

    @SerialEntry(comment = """
            Coins a hostile mob drops when a Mario player kills it: a random amount from min to max.
            Mobs in the retro64plus:coin_strong entity tag drop strongMobCoins, those in
            retro64plus:coin_bosses drop bossCoins. 0 turns that source off.""")
    public int mobCoinsMin = 1;
    @SerialEntry(comment = "See mobCoinsMin.")
    public int mobCoinsMax = 3;
    @SerialEntry(comment = "See mobCoinsMin. By default an Enderman, an Evoker, a Ravager, a Piglin Brute, a Breeze.")
    public int strongMobCoins = 5;
    @SerialEntry(comment = "See mobCoinsMin. By default the Ender Dragon, the Wither, the Warden, an Elder Guardian.")
    public int bossCoins = 20;
    @SerialEntry(comment = "Extra coins when a ground pound (or its shockwave) makes the kill.")
    public int groundPoundKillCoins = 1;

    @SerialEntry(comment = """
            Chance (0 to 1) that a block in the retro64plus:coin_blocks tag (grass, leaves, ores) drops a
            coin when a Mario player breaks it.""")
    public double blockCoinChance = 0.1;

    @SerialEntry(comment = """
            Coins that burst out of a structure chest the first time it's opened (with Lootr: each
            player's first time): a random amount from min to max. 0 and 0 turn it off.""")
    public int chestCoinsMin = 5;
    @SerialEntry(comment = "See chestCoinsMin.")
    public int chestCoinsMax = 15;

    @SerialEntry(comment = """
            Coins a player must collect in one dimension without dying for that dimension's Power Star
            (once per dimension). 0 turns these stars off.""")
    public int coinStarCoins = 100;

    @SerialEntry(comment = """
            Power Star unlocks: each star makes caps last this many percent longer...""")
    public double starCapDurationPercent = 3.0;
    @SerialEntry(comment = "...up to this many percent longer in all.")
    public double starCapDurationMaxPercent = 60.0;
    @SerialEntry(comment = "Each star makes a cap recharge this many percent faster...")
    public double starRechargePercent = 3.0;
    @SerialEntry(comment = "...up to this many percent faster in all (100: no recharge at all).")
    public double starRechargeMaxPercent = 60.0;

    @SerialEntry(comment = """
            What the Coin Shop sells, in this order: "item" (an item id), "count", "price"
            (coins) and "stars" (Power Stars the buyer must own). An unknown item is left out.""")
    public List<ShopOffer> shopOffers = ShopOffer.defaults();

    @SerialEntry(comment = """
            SM64 enemies' natural spawns: 1 is the normal rate (about as common as spiders
            between them), 0.5 half that, 0 none. Spawn eggs and commands always work.""")
    public double enemySpawnRate = 1.0;

    @SerialEntry(comment = """
            Check that Mario players' moves are plausible (at most 3 blocks across and 4 up or down
            per tick) before skipping vanilla's collision checks for them. Turn off only on servers that trust
            their players: every Mario move then skips them (vanilla's speed check still applies).""")
    public boolean marioMoveCheck = true;

    /** The most offers the shop keeps. */
    public static final int MAX_SHOP_OFFERS = 256;

    /**
     * The characters the {@code allowedCharacters} list names, as a bitmask; a list naming no
     * known character falls back to Mario alone.
     */
    public int allowedCharacterBits() {
        // Each recognised key ORs in its character's bit, so duplicates add nothing: ["luigi",
        // "luigi", "skin"] gives LUIGI.bit() | SKIN.bit().
        int bits = 0;
        for (String key : this.allowedCharacters) {
            // A JSON null in the list survives clean(), so null entries are skipped here before
            // byKey is called.
            MarioCharacter character = key == null ? null : MarioCharacter.byKey(key);
            if (character != null) bits |= character.bit();
        }
        // An empty list, or one holding only unknown keys, leaves bits at 0; that becomes Mario's
        // bit, so at least one character is always allowed.
        return bits == 0 ? MarioCharacter.MARIO.bit() : bits;
    }

    /** A percentage setting's value, clamped to 0..max, or the fallback if it isn't finite. */
    private static double percent(double value, double fallback, double max) {
        // Infinity takes the fallback rather than max: with max 100, 150 gives 100, -5 gives 0,
        // and NaN or infinity gives the fallback.
        return Double.isFinite(value) ? Math.clamp(value, 0.0, max) : fallback;
    }

    /** The factor caps last by at a star count. */
    public double capDurationMultiplier(int stars) {
        // Passes the per-star step and the overall cap straight to StarBonus, which does the
        // arithmetic; the recharge method below works the same way.
        return StarBonus.durationMultiplier(stars, this.starCapDurationPercent, this.starCapDurationMaxPercent);
    }

    /** The factor recharging speeds up by at a star count. */
    public double rechargeMultiplier(int stars) {
        return StarBonus.rechargeMultiplier(stars, this.starRechargePercent, this.starRechargeMaxPercent);
    }

    /** Fills missing or out-of-range values. */
    public ServerSettings clean() {
        // A negative or non-finite multiplier is reset to the default 1.0 rather than clamped to
        // 0, then capped at 100: -2 gives 1.0, 250 gives 100.
        if (!Double.isFinite(this.attackDamageMultiplier) || this.attackDamageMultiplier < 0) {
            this.attackDamageMultiplier = 1.0;
        }
        this.attackDamageMultiplier = Math.min(this.attackDamageMultiplier, 100.0);
        // Same pattern for recharge time, capped at 1440 minutes (one day): -1 gives 5.0, 3000
        // gives 1440.
        if (!Double.isFinite(this.capRechargeMinutes) || this.capRechargeMinutes < 0) {
            this.capRechargeMinutes = 5.0;
        }
        this.capRechargeMinutes = Math.min(this.capRechargeMinutes, 1440.0);
        this.mobCoinsMin = Math.clamp(this.mobCoinsMin, 0, 1000);
        // The minimum is clamped first and then used as the maximum's lower bound, so max never
        // ends below min: min 5 with max 2 gives max 5. This order also keeps Math.clamp from
        // throwing, since min is already at most 1000 and so never exceeds the upper bound.
        this.mobCoinsMax = Math.clamp(this.mobCoinsMax, this.mobCoinsMin, 1000);
        this.strongMobCoins = Math.clamp(this.strongMobCoins, 0, 1000);
        // Boss drops get a wider range than other coin sources, up to 10000.
        this.bossCoins = Math.clamp(this.bossCoins, 0, 10000);
        this.groundPoundKillCoins = Math.clamp(this.groundPoundKillCoins, 0, 1000);
        // Same NaN-first order as elsewhere: a chance of 2 becomes 1.0, and NaN becomes the
        // default 0.1.
        if (!Double.isFinite(this.blockCoinChance)) this.blockCoinChance = 0.1;
        this.blockCoinChance = Math.clamp(this.blockCoinChance, 0.0, 1.0);
        this.chestCoinsMin = Math.clamp(this.chestCoinsMin, 0, 1000);
        // Same min-before-max rule as the mob coins; 0 and 0 stay 0 and 0, which turns chest coins
        // off.
        this.chestCoinsMax = Math.clamp(this.chestCoinsMax, this.chestCoinsMin, 1000);
        this.coinStarCoins = Math.clamp(this.coinStarCoins, 0, 1_000_000);
        // Duration bonuses may reach 1000 percent, while recharge bonuses stop at 100.
        this.starCapDurationPercent = percent(this.starCapDurationPercent, 3.0, 1000.0);
        this.starCapDurationMaxPercent = percent(this.starCapDurationMaxPercent, 60.0, 1000.0);
        this.starRechargePercent = percent(this.starRechargePercent, 3.0, 100.0);
        this.starRechargeMaxPercent = percent(this.starRechargeMaxPercent, 60.0, 100.0);
        if (!Double.isFinite(this.enemySpawnRate)) this.enemySpawnRate = 1.0;
        // Rates above 1 are cut to 1, so this setting can lower natural spawns below the normal
        // rate but never raise them.
        this.enemySpawnRate = Math.clamp(this.enemySpawnRate, 0.0, 1.0);
        // Only a missing list is refilled with defaults; an empty list stays empty, leaving the
        // shop with nothing to sell.
        if (this.shopOffers == null) this.shopOffers = ShopOffer.defaults();
        // Drops null entries and entries without an item id; ids that name no real item are not
        // checked here.
        this.shopOffers.removeIf(o -> o == null || o.item == null || o.item.isBlank());
        // A longer list keeps its first 256 offers in order; the sublist is copied so the field no
        // longer points at a view of the old list.
        if (this.shopOffers.size() > MAX_SHOP_OFFERS) {
            this.shopOffers = new ArrayList<>(this.shopOffers.subList(0, MAX_SHOP_OFFERS));
        }
        for (ShopOffer offer : this.shopOffers) {
            // Each remaining offer is fixed in place: count 0 becomes 1, count 100 becomes 64, and
            // a negative price or star count becomes 0.
            offer.count = Math.clamp(offer.count, 1, 64);
            offer.price = Math.clamp(offer.price, 0, 1_000_000);
            offer.stars = Math.clamp(offer.stars, 0, 10_000);
        }
        // As with the shop, only null is replaced; an empty list or one of unknown keys is handled
        // by allowedCharacterBits falling back to Mario.
        if (this.allowedCharacters == null) this.allowedCharacters = new ArrayList<>(List.of("mario", "luigi", "skin"));
        return this;
    }
}
