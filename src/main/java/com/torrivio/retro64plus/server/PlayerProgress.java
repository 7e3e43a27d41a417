/*
 * Keeps each player's coins, collected star ids and per-dimension Life coin totals in one
 * SavedData held in the overworld's data storage, so all dimensions share it. Callers fetch it
 * with get. The query methods never create entries. The mutators create an entry when needed and
 * call setDirty only when something changes; addLifeCoins always calls it. On save, UUID keys
 * become strings. On load, malformed keys are skipped and negative counts are raised to zero.
 */
package com.torrivio.retro64plus.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Level-wide persistent player progress: coins, obtained stars, and per-area Life coins. */
public final class PlayerProgress extends SavedData {

    private static final String NAME = "retro64plus_players";

    /**
     * Every field is optional, so a missing Coins, Stars or LifeCoins field loads as 0 or as
     * empty; the star set is written as a list copy.
     */
    private static final Codec<Entry> ENTRY_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("Coins", 0).forGetter(e -> e.coins),
            Codec.STRING.listOf().optionalFieldOf("Stars", List.of())
                    .forGetter(e -> List.copyOf(e.stars)),
            Codec.unboundedMap(Codec.STRING, Codec.INT)
                    .optionalFieldOf("LifeCoins", Map.of())
                    .forGetter(e -> e.lifeCoins))
            .apply(i, (coins, stars, lifeCoins) -> {
                Entry entry = new Entry();
                // This is the same non-negative rule setCoins applies; a saved Coins of -5 loads
                // as 0.
                entry.coins = Math.max(0, coins);
                // Duplicate star ids in the saved list collapse into one entry in the
                // LinkedHashSet, and the first-seen order is kept.
                entry.stars.addAll(stars);
                lifeCoins.forEach((dimension, count) ->
                        entry.lifeCoins.put(dimension, Math.max(0, count)));
                return entry;
            }));

    private static final Codec<PlayerProgress> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(Codec.STRING, ENTRY_CODEC).optionalFieldOf("Players", Map.of())
                    .forGetter(progress -> {
                        // Only UUID keys need converting to strings here; the Entry objects are
                        // handed to ENTRY_CODEC as they are.
                        Map<String, Entry> byId = new LinkedHashMap<>();
                        progress.players.forEach((uuid, entry) ->
                                byId.put(uuid.toString(), entry));
                        return byId;
                    }))
            .apply(i, byId -> {
                PlayerProgress progress = new PlayerProgress();
                byId.forEach((key, entry) -> {
                    try {
                        // UUID.fromString throws IllegalArgumentException on a malformed key, so
                        // only that player's entry is dropped and the rest of the load continues.
                        progress.players.put(UUID.fromString(key), entry);
                    } catch (IllegalArgumentException ignored) {}
                });
                return progress;
            }));

    private static final SavedDataType<PlayerProgress> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(NAME), PlayerProgress::new, CODEC,
            DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

    private final Map<UUID, Entry> players = new HashMap<>();

    public static PlayerProgress get(MinecraftServer server) {
        // When nothing has been saved yet, computeIfAbsent builds an empty PlayerProgress through
        // the no-argument constructor.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Only the mutators call this, so reading progress for an unknown player never adds an empty
     * entry.
     */
    private Entry entry(UUID player) {
        return players.computeIfAbsent(player, uuid -> new Entry());
    }

    public int coins(UUID player) {
        Entry entry = players.get(player);
        return entry == null ? 0 : entry.coins;
    }

    public void setCoins(UUID player, int amount) {
        Entry entry = entry(player);
        int clamped = Math.max(0, amount);
        // An unchanged value skips setDirty; for example, setCoins(p, -3) on a player with 0 coins
        // clamps to 0 and writes nothing.
        if (entry.coins != clamped) {
            entry.coins = clamped;
            setDirty();
        }
    }

    public int starCount(UUID player) {
        Entry entry = players.get(player);
        return entry == null ? 0 : entry.stars.size();
    }

    public boolean hasStar(UUID player, String id) {
        Entry entry = players.get(player);
        return entry != null && entry.stars.contains(id);
    }

    public boolean addStar(UUID player, String id) {
        // Set.add returns false for a star the player already has, so collecting it again neither
        // counts twice nor marks the data dirty.
        boolean added = entry(player).stars.add(id);
        if (added) setDirty();
        return added;
    }

    /** Accumulate Life coins for an area and return the area's total. */
    public int addLifeCoins(UUID player, String dimension, int amount) {
        // merge adds to any existing total: an area holding 3 plus an amount of 2 stores and
        // returns 5, and a new area stores the amount itself.
        int total = entry(player).lifeCoins.merge(dimension, amount, Integer::sum);
        setDirty();
        return total;
    }

    public void clearLifeCoins(UUID player) {
        Entry entry = players.get(player);
        if (entry != null && !entry.lifeCoins.isEmpty()) {
            entry.lifeCoins.clear();
            setDirty();
        }
    }

    public void reset(UUID player) {
        // Removing the entry clears coins, stars and Life coins together; setDirty runs only if
        // the player had an entry.
        if (players.remove(player) != null) setDirty();
    }

    private static final class Entry {
        int coins;
        final Set<String> stars = new LinkedHashSet<>();
        final Map<String, Integer> lifeCoins = new HashMap<>();
    }
}
