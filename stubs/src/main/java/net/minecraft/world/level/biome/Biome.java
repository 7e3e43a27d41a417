// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome: a registry element type, with what the loaders add
// to each biome (Fabric's BiomeModifications, NeoForge's biome modifier files) for world generation and spawning.
package net.minecraft.world.level.biome;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Minecraft's Biome carries its own generation and spawn settings; this stub has none and instead
 * gathers what was added from the Fabric and NeoForge lists on every call, mixing both loaders'
 * sources in one result.
 */
public class Biome {
    private static Collection<JsonElement> modifiers;

    /** A mob the biome spawns (the game's MobSpawnSettings.SpawnerData with its weight). */
    public record SpawnerData(MobCategory category, EntityType<?> type, int weight, int minCount, int maxCount) {}

    /** The placed features added to the biome, in the order they were added. */
    public static List<ResourceKey<PlacedFeature>> features(ResourceKey<Biome> biome) {
        List<ResourceKey<PlacedFeature>> features = new ArrayList<>();
        for (BiomeModifications.Feature f : BiomeModifications.FEATURES) {
            if (f.selector().test(tag -> inTag(tag, biome))) features.add(f.key());
        }
        // The modifier's step field is not read, so features of every generation step come back in
        // one flat list.
        for (JsonObject m : modifiers("add_features", biome)) {
            JsonElement listed = m.get("features");
            for (JsonElement id : listed.isJsonArray() ? listed.getAsJsonArray() : List.of(listed)) {
                features.add(ResourceKey.create(Registries.PLACED_FEATURE, Identifier.tryParse(id.getAsString())));
            }
        }
        return features;
    }

    /** The mobs added to the biome's spawns. */
    public static List<SpawnerData> spawns(ResourceKey<Biome> biome) {
        List<SpawnerData> spawns = new ArrayList<>();
        for (BiomeModifications.Spawn s : BiomeModifications.SPAWNS) {
            if (s.selector().test(tag -> inTag(tag, biome))) {
                spawns.add(new SpawnerData(s.category(), s.type(), s.weight(), s.minGroupSize(), s.maxGroupSize()));
            }
        }
        for (JsonObject m : modifiers("add_spawns", biome)) {
            JsonElement listed = m.get("spawners");
            for (JsonElement e : listed.isJsonArray() ? listed.getAsJsonArray() : List.of(listed)) {
                JsonObject s = e.getAsJsonObject();
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.tryParse(s.get("type").getAsString()));
                spawns.add(new SpawnerData(type.getCategory(), type, s.get("weight").getAsInt(),
                        s.get("minCount").getAsInt(), s.get("maxCount").getAsInt()));
            }
        }
        return spawns;
    }

    private static boolean inTag(TagKey<Biome> tag, ResourceKey<Biome> biome) {
        return TagLoader.ids(tag).contains(biome.identifier());
    }

    /** NeoForge's biome modifiers of the type (neoforge:<type>) whose "biomes" hold the biome. */
    private static synchronized List<JsonObject> modifiers(String type, ResourceKey<Biome> biome) {
        if (modifiers == null) modifiers = ResourceManager.listResources("data", "neoforge/biome_modifier").values();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : modifiers) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("type").getAsString().equals("neoforge:" + type) && holds(m.get("biomes"), biome)) found.add(m);
        }
        return found;
    }

    /** A biome id, a "#tag" or a list of them. */
    private static boolean holds(JsonElement biomes, ResourceKey<Biome> biome) {
        if (biomes.isJsonArray()) {
            for (JsonElement e : biomes.getAsJsonArray()) {
                if (holds(e, biome)) return true;
            }
            return false;
        }
        String name = biomes.getAsString();
        return name.startsWith("#") ? inTag(TagKey.create(Registries.BIOME, Identifier.tryParse(name.substring(1))), biome)
                : Identifier.tryParse(name).equals(biome.identifier());
    }
}
