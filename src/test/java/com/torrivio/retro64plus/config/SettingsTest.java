/*
 * Checks clean on ClientSettings and ServerSettings and the mapping from character names to bits.
 * Each test sets fields directly, calls clean, and compares the results. The expected values show
 * the rules that clean follows. Null and non-finite values take defaults, out-of-range numbers
 * take a bound or a per-field fallback, a minimum above its maximum lifts the maximum, and zero
 * counts as a real setting.
 */
package com.torrivio.retro64plus.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torrivio.retro64plus.MarioCharacter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class SettingsTest {
    @Test
    void clientCleanFillsMissingValues() {
        ClientSettings s = new ClientSettings();
        // Each value here is null or non-finite, and clean must replace it with the default
        // checked below.
        s.romPath = null;
        s.character = null;
        s.music = null;
        s.powerMeterPosition = null;
        s.coinCounterPosition = null;
        s.controllerDeadzone = Double.NaN;
        s.controllerLookSpeed = Double.POSITIVE_INFINITY;
        s.clean();
        assertEquals("", s.romPath);
        assertEquals("mario", s.character);
        assertEquals(MarioMusic.OFF, s.music);
        assertEquals(PowerMeterPosition.TOP, s.powerMeterPosition);
        assertEquals(CoinHudPosition.TOP_LEFT, s.coinCounterPosition);
        assertEquals(0.15, s.controllerDeadzone);
        assertEquals(1.0, s.controllerLookSpeed);
    }

    @Test
    void clientCleanBoundsValues() {
        ClientSettings s = new ClientSettings();
        // Surrounding spaces and the trailing newline are trimmed off.
        s.romPath = "  /roms/sm64.z64\n";
        // "bowser" is not a known name, so the character falls back to "mario".
        s.character = "bowser";
        s.controllerDeadzone = 1.5;
        // 0.0 is below the smallest look speed, so it is raised to 0.1; the deadzone of 1.5 is
        // lowered to 0.9.
        s.controllerLookSpeed = 0.0;
        s.clean();
        assertEquals("/roms/sm64.z64", s.romPath);
        assertEquals("mario", s.character);
        assertEquals(0.9, s.controllerDeadzone);
        assertEquals(0.1, s.controllerLookSpeed);

        // Values in range stay as they are.
        s.character = "Luigi";
        s.controllerDeadzone = 0.3;
        s.controllerLookSpeed = 2.5;
        s.clean();
        assertEquals(MarioCharacter.LUIGI, s.characterChoice());
        assertEquals(0.3, s.controllerDeadzone);
        assertEquals(2.5, s.controllerLookSpeed);
    }

    @Test
    void serverCleanBoundsValues() {
        ServerSettings s = new ServerSettings();
        // A negative multiplier gives 1.0, but the later zero is kept and 500 is capped at 100.
        s.attackDamageMultiplier = -1;
        s.capRechargeMinutes = 2000;
        // The minimum of 5 is above the maximum of 2, so the maximum is lifted to 5.
        s.mobCoinsMin = 5;
        s.mobCoinsMax = 2;
        s.strongMobCoins = -3;
        s.bossCoins = 20_000;
        s.groundPoundKillCoins = 5000;
        s.blockCoinChance = Double.NaN;
        // The minimum of 2000 is capped at 1000, and the maximum of 0 is then lifted to that 1000.
        s.chestCoinsMin = 2000;
        s.chestCoinsMax = 0;
        s.coinStarCoins = 2_000_000;
        // NaN gives 3.0 here and 0.1 for blockCoinChance, so each field has its own fallback.
        s.starCapDurationPercent = Double.NaN;
        s.starCapDurationMaxPercent = 5000;
        s.starRechargePercent = -5;
        s.starRechargeMaxPercent = 150;
        s.enemySpawnRate = 3;
        s.clean();
        assertEquals(1.0, s.attackDamageMultiplier);
        assertEquals(1440.0, s.capRechargeMinutes);
        assertEquals(5, s.mobCoinsMax);
        assertEquals(0, s.strongMobCoins);
        assertEquals(10_000, s.bossCoins);
        assertEquals(1000, s.groundPoundKillCoins);
        assertEquals(0.1, s.blockCoinChance);
        assertEquals(1000, s.chestCoinsMin);
        assertEquals(1000, s.chestCoinsMax);
        assertEquals(1_000_000, s.coinStarCoins);
        assertEquals(3.0, s.starCapDurationPercent);
        assertEquals(1000.0, s.starCapDurationMaxPercent);
        assertEquals(0.0, s.starRechargePercent);
        assertEquals(100.0, s.starRechargeMaxPercent);
        assertEquals(1.0, s.enemySpawnRate);

        // Zero is a setting, not a missing value; large values are capped.
        s.attackDamageMultiplier = 0;
        // -1 here gives 5.0, while -1 for attackDamageMultiplier gave 1.0, so the rule for values
        // below range differs by field.
        s.capRechargeMinutes = -1;
        s.clean();
        assertEquals(0.0, s.attackDamageMultiplier);
        assertEquals(5.0, s.capRechargeMinutes);
        s.attackDamageMultiplier = 500;
        s.clean();
        assertEquals(100.0, s.attackDamageMultiplier);
    }

    @Test
    void serverCleanMendsShopOffersAndCharacters() {
        ServerSettings s = new ServerSettings();
        // Null lists are rebuilt: the offers from ShopOffer.defaults() and the characters from the
        // three default names.
        s.shopOffers = null;
        s.allowedCharacters = null;
        s.clean();
        assertEquals(ShopOffer.defaults().size(), s.shopOffers.size());
        assertEquals(List.of("mario", "luigi", "skin"), s.allowedCharacters);

        // Offers without an item go; the rest are bounded, and only the first 256 are kept.
        s.shopOffers = new ArrayList<>(Arrays.asList(null, new ShopOffer(" ", 1, 1, 0), new ShopOffer("x:a", 0, -1, 20_000)));
        // Each of the 300 extra offers has count 100 and price 2,000,000, which are capped at 64
        // and 1,000,000; after the two drops, "x:a" is followed by "x:0" to "x:254", which makes
        // 256.
        IntStream.range(0, 300).forEach(i -> s.shopOffers.add(new ShopOffer("x:" + i, 100, 2_000_000, 0)));
        // An empty list, unlike null, stays empty after clean.
        s.allowedCharacters = new ArrayList<>();
        s.clean();
        assertEquals(256, s.shopOffers.size());
        ShopOffer first = s.shopOffers.get(0);
        assertEquals(List.of("x:a", 1, 0, 10_000), List.of(first.item, first.count, first.price, first.stars));
        ShopOffer last = s.shopOffers.get(255);
        assertEquals(List.of("x:254", 64, 1_000_000), List.of(last.item, last.count, last.price));
        assertEquals(List.of(), s.allowedCharacters);
    }

    @Test
    void allowedCharacterBits() {
        ServerSettings s = new ServerSettings();
        // The default list gives every character's bit.
        assertEquals(MarioCharacter.ALL_BITS, s.allowedCharacterBits());
        // An unknown name and a null entry are skipped, which leaves only Luigi's bit.
        s.allowedCharacters = Arrays.asList("luigi", "x", null);
        assertEquals(MarioCharacter.LUIGI.bit(), s.allowedCharacterBits());
        // Names are matched after trimming and regardless of case.
        s.allowedCharacters = List.of(" SKIN ", "Mario");
        assertEquals(MarioCharacter.SKIN.bit() | MarioCharacter.MARIO.bit(), s.allowedCharacterBits());
        // Nothing known still allows Mario.
        s.allowedCharacters = List.of("x");
        assertEquals(MarioCharacter.MARIO.bit(), s.allowedCharacterBits());
    }
}
