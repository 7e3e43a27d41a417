// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacedFeature: a configured feature with its
// placement, read from data/<ns>/worldgen/{placed_feature,configured_feature}/<path>.json.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

public record PlacedFeature(Feature feature, List<PlacementModifier> placement) {
    private static final Map<ResourceKey<PlacedFeature>, PlacedFeature> LOADED = new ConcurrentHashMap<>();

    /** Moves, repeats or drops a position (the game's placement modifier). */
    @FunctionalInterface
    public interface PlacementModifier {
        Stream<BlockPos> getPositions(WorldGenLevel level, RandomSource random, BlockPos pos);
    }

    /** The server's placed feature for the key (the game's worldgen registry lookup), read on first use. */
    public static PlacedFeature get(ResourceKey<PlacedFeature> key) {
        PlacedFeature placed = LOADED.get(key);
        if (placed == null) LOADED.put(key, placed = read(key.identifier()));
        return placed;
    }

    private static PlacedFeature read(Identifier id) {
        JsonObject json = file("placed_feature", id);
        JsonElement feature = json.get("feature");
        JsonObject configured = feature.isJsonObject() ? feature.getAsJsonObject() : file("configured_feature", Identifier.tryParse(feature.getAsString()));
        Identifier type = Identifier.tryParse(configured.get("type").getAsString());
        var codec = BuiltInRegistries.FEATURE_TYPE.getValue(type);
        if (codec == null) throw new IllegalStateException("No feature type " + type + " for " + id);
        List<PlacementModifier> placement = new ArrayList<>();
        if (json.has("placement")) {
            for (JsonElement m : json.getAsJsonArray("placement")) placement.add(modifier(m.getAsJsonObject()));
        }
        return new PlacedFeature(codec.decode(configured.has("config") ? configured.getAsJsonObject("config") : new JsonObject()), placement);
    }

    private static JsonObject file(String folder, Identifier id) {
        JsonElement json = ResourceManager.getResource("data/" + id.getNamespace() + "/worldgen/" + folder + "/" + id.getPath() + ".json");
        if (json == null) throw new IllegalStateException("No " + folder + " " + id);
        return json.getAsJsonObject();
    }

    /** rarity_filter, in_square, heightmap and biome, taken plainly. */
    private static PlacementModifier modifier(JsonObject json) {
        // rarity_filter, in_square and heightmap act as the game's modifiers of those names; biome
        // keeps every position, where the game drops one whose biome lacks the feature, and any
        // other type throws, where the game reads many more.
        return switch (json.get("type").getAsString().replace("minecraft:", "")) {
            case "rarity_filter" -> {
                float chance = 1.0F / json.get("chance").getAsInt();
                yield (level, random, pos) -> random.nextFloat() < chance ? Stream.of(pos) : Stream.empty();
            }
            case "in_square" -> (level, random, pos) -> Stream.of(pos.offset(random.nextInt(16), 0, random.nextInt(16)));
            case "heightmap" -> {
                Heightmap.Types map = Heightmap.Types.valueOf(json.get("heightmap").getAsString());
                yield (level, random, pos) -> {
                    int y = level.getHeight(map, pos.getX(), pos.getZ());
                    return y > level.getMinY() ? Stream.of(new BlockPos(pos.getX(), y, pos.getZ())) : Stream.empty();
                };
            }
            // The feature is placed where the biome's own list (Biome.features) sent it.
            case "biome" -> (level, random, pos) -> Stream.of(pos);
            default -> throw new IllegalStateException("Placement not read here: " + json.get("type"));
        };
    }

    /** Places the feature at each position the placement gives from the origin; true if any was placed. */
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        List<BlockPos> positions = List.of(origin);
        for (PlacementModifier modifier : placement) {
            positions = positions.stream().flatMap(pos -> modifier.getPositions(level, random, pos)).toList();
        }
        boolean placed = false;
        for (BlockPos pos : positions) placed |= feature.place(level, generator, random, pos);
        return placed;
    }
}
