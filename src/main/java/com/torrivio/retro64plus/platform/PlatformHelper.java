package com.torrivio.retro64plus.platform;

import java.nio.file.Path;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Everything the engine asks the loader for. Each loader module provides one
 * implementation of this interface.
 */
public interface PlatformHelper {

    // ──────────────────────────────── environment ────────────────────────────────

    /** Name of the running mod loader. */
    String loaderName();

    /** Whether the mod with the given id is present. */
    boolean isModLoaded(String modId);

    /** True in the development environment. */
    boolean isDevelopmentEnvironment();

    /** The game run directory. */
    Path gameDir();

    // ──────────────────────────── lifecycle callbacks ────────────────────────────

    /** Runs when the server is starting. */
    void onServerStarting(Consumer<MinecraftServer> callback);

    /** Runs once a player has joined. */
    void onPlayerJoin(Consumer<ServerPlayer> callback);

    /** Runs when a player disconnects. */
    void onPlayerLeave(Consumer<ServerPlayer> callback);

    // ───────────────────────────── registry helpers ──────────────────────────────

    /** Register an entry in a registry and return a supplier for it. */
    <R, T extends R> Supplier<T> register(ResourceKey<? extends Registry<R>> registry, String id,
                                          Supplier<T> factory);

    /** Add an item to a creative tab. */
    void addToCreativeTab(ResourceKey<CreativeModeTab> tab, Supplier<? extends ItemLike> item);

    // ──────────────────────── spawns, attributes, block entities ─────────────────

    /** Register the entity's default attribute set. */
    <T extends LivingEntity> void registerAttributes(
            Supplier<EntityType<T>> type, Supplier<AttributeSupplier.Builder> attributes);

    /** Register spawn-placement rules for the entity. */
    <T extends Mob> void registerSpawnPlacement(
            Supplier<EntityType<T>> type, SpawnPlacementType placementType,
            Heightmap.Types heightmapType, SpawnPlacements.SpawnPredicate<T> predicate);

    /** Add the entity to monster spawning in biomes matching the tag. */
    void addMonsterSpawn(TagKey<Biome> biomeTag, Supplier<? extends EntityType<?>> type,
                         int weight, int minGroup, int maxGroup);

    /** Build a block-entity type for the given block. */
    <T extends BlockEntity> BlockEntityType<T> blockEntityType(
            BiFunction<BlockPos, BlockState, T> factory, Block block);

    /** Add a placed feature to a generation step of every biome matching the tag. */
    void addFeature(TagKey<Biome> biomeTag, GenerationStep.Decoration step,
                    ResourceKey<PlacedFeature> feature);

    /** Add a pool to the given loot table. */
    void addLootPool(ResourceKey<LootTable> table, Supplier<LootPool> pool);
}
