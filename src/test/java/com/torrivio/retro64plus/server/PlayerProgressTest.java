/*
 * Checks PlayerProgress's codec, read through reflection from its private static CODEC field. The
 * first test encodes progress for two players to JSON and parses it back, comparing coins, stars
 * and life coins. The second test parses hand-written JSON with negative counts, a duplicate star
 * and a key that is not a UUID, then encodes the result again to see which player keys remain.
 */
package com.torrivio.retro64plus.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PlayerProgressTest {
    /**
     * Fixed UUIDs keep the JSON keys the same on every run.
     */
    private static final UUID ALEX = UUID.fromString("c06f8906-4c8a-4911-9c29-ea1dbd1aab82");
    private static final UUID STEVE = UUID.fromString("8667ba71-b85a-4004-af54-457a9734eed7");

    @SuppressWarnings("unchecked")
    private static Codec<PlayerProgress> codec() throws ReflectiveOperationException {
        Field field = PlayerProgress.class.getDeclaredField("CODEC");
        field.setAccessible(true);
        // Passing null to get reads a static field.
        return (Codec<PlayerProgress>) field.get(null);
    }

    @Test
    void progressSurvivesItsCodec() throws ReflectiveOperationException {
        PlayerProgress progress = new PlayerProgress();
        progress.setCoins(ALEX, 42);
        progress.addStar(ALEX, "retro64plus:coins/overworld");
        progress.addStar(ALEX, "retro64plus:boss/wither");
        progress.addLifeCoins(ALEX, "minecraft:the_nether", 7);
        progress.addStar(STEVE, "retro64plus:boss/wither");

        JsonElement json = codec().encodeStart(JsonOps.INSTANCE, progress).getOrThrow();
        PlayerProgress read = codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        assertEquals(42, read.coins(ALEX));
        assertEquals(2, read.starCount(ALEX));
        assertTrue(read.hasStar(ALEX, "retro64plus:coins/overworld"));
        // Adding 0 to the life coins returns the stored count unchanged, which makes it a read.
        assertEquals(7, read.addLifeCoins(ALEX, "minecraft:the_nether", 0));
        // STEVE has only a star, so his coins read back as 0.
        assertEquals(0, read.coins(STEVE));
        assertTrue(read.hasStar(STEVE, "retro64plus:boss/wither"));
    }

    @Test
    void negativeCountsLoadAsZeroAndBadKeysAreSkipped() throws ReflectiveOperationException {
        // ALEX has a negative coin count, the star "a" twice and a negative overworld count;
        // "Steve" is a key that is not a UUID; STEVE's entry is empty.
        JsonElement json = JsonParser.parseString("""
                {"Players": {
                  "%s": {"Coins": -5, "Stars": ["a", "a"], "LifeCoins": {"minecraft:overworld": -3}},
                  "Steve": {"Coins": 9},
                  "%s": {}
                }}""".formatted(ALEX, STEVE));
        PlayerProgress read = codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        assertEquals(0, read.coins(ALEX));
        // The star listed twice is counted once.
        assertEquals(1, read.starCount(ALEX));
        assertEquals(0, read.addLifeCoins(ALEX, "minecraft:overworld", 0));
        assertEquals(0, read.coins(STEVE));
        JsonElement again = codec().encodeStart(JsonOps.INSTANCE, read).getOrThrow();
        // Re-encoding keeps ALEX and STEVE, including STEVE's empty entry, and drops the "Steve"
        // key.
        assertEquals(Set.of(ALEX.toString(), STEVE.toString()), again.getAsJsonObject().getAsJsonObject("Players").keySet());
    }
}
