// Stand-in for Fabric API's net.fabricmc.fabric.api.biome.v1.BiomeModifications: recorded modifications.
package net.fabricmc.fabric.api.biome.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class BiomeModifications {
    /** Applied by the world to each biome the selector accepts, when biomes load. */
    public static final List<Spawn> SPAWNS = new CopyOnWriteArrayList<>();
    public static final List<Feature> FEATURES = new CopyOnWriteArrayList<>();

    private BiomeModifications() {}

    public static void addSpawn(Predicate<BiomeSelectionContext> biomeSelector, MobCategory category,
                                EntityType<?> entityType, int weight, int minGroupSize, int maxGroupSize) {
        SPAWNS.add(new Spawn(biomeSelector, category, entityType, weight, minGroupSize, maxGroupSize));
    }

    public static void addFeature(Predicate<BiomeSelectionContext> biomeSelector, GenerationStep.Decoration step,
                                  ResourceKey<PlacedFeature> placedFeatureKey) {
        FEATURES.add(new Feature(biomeSelector, step, placedFeatureKey));
    }

    public record Spawn(Predicate<BiomeSelectionContext> selector, MobCategory category, EntityType<?> type,
                        int weight, int minGroupSize, int maxGroupSize) {}

    public record Feature(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step,
                          ResourceKey<PlacedFeature> key) {}
}
