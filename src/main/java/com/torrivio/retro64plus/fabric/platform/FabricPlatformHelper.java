/*
 * Implements the loader-neutral platform hooks on Fabric by calling Fabric Loader and Fabric API
 * directly. Questions about the loader, installed mods, development mode and the game folder go to
 * FabricLoader. Server start, join and leave listeners are adapted onto Fabric's lifecycle and
 * connection events. Registration writes into the built-in registries under the retro64plus
 * namespace, while creative tabs, biomes and loot tables are changed through Fabric's modification
 * events. The attribute, spawn-placement and monster-spawn hooks call their entity-type suppliers
 * during the call, so those types must already be registered; the creative-tab hook defers its
 * item lookup to the event.
 */
package com.torrivio.retro64plus.fabric.platform;

import com.torrivio.retro64plus.platform.PlatformHelper;

import java.nio.file.Path;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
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
 * The Fabric {@link PlatformHelper} implementation. Fabric has no deferred registration: every
 * entry is registered the moment it is asked for, and each hook goes straight onto its Fabric API
 * event.
 */
public final class FabricPlatformHelper implements PlatformHelper {

    @Override
    public String loaderName() {
        return "Fabric";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        // DevAutoTest only arms its scripted run when this returns true.
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    @Override
    public Path gameDir() {
        // DevAutoTest looks for its retro64plus_dev/autotest marker file under this folder.
        return FabricLoader.getInstance().getGameDir();
    }

    @Override
    public void onServerStarting(Consumer<MinecraftServer> listener) {
        // Like NeoForge, this runs on every server start, not just the first.
        ServerLifecycleEvents.SERVER_STARTING.register(listener::accept);
    }

    @Override
    public void onPlayerJoin(Consumer<ServerPlayer> listener) {
        // Fabric's JOIN event hands over the connection handler, so the player is read from it;
        // the packet sender and server are not passed on.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> listener.accept(handler.player));
    }

    @Override
    public void onPlayerLeave(Consumer<ServerPlayer> listener) {
        // DISCONNECT passes only the handler and the server, so the player again comes from the
        // handler.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> listener.accept(handler.player));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <R, T extends R> Supplier<T> register(ResourceKey<? extends Registry<R>> registry,
                                                 String name, Supplier<T> factory) {
        // The factory runs now, so whatever it needs must already be registered. The supplier then
        // always returns this one instance.
        Registry<R> target = (Registry<R>) BuiltInRegistries.REGISTRY.getValue(registry.identifier());
        // The id is always in the retro64plus namespace, so a name "x" becomes retro64plus:x
        // whichever registry it goes into.
        T value = Registry.register(target, Identifier.fromNamespaceAndPath("retro64plus", name), factory.get());
        // The returned supplier captures the registered instance, so callers may call get() as
        // soon as register returns.
        return () -> value;
    }

    @Override
    public void addToCreativeTab(ResourceKey<CreativeModeTab> tab, Supplier<? extends ItemLike> item) {
        // item.get() runs inside the listener, when the tab's contents are built, so the item only
        // has to be registered by then and not at this call.
        CreativeModeTabEvents.modifyOutputEvent(tab).register(output -> output.accept(item.get()));
    }

    @Override
    public <T extends LivingEntity> void registerAttributes(Supplier<EntityType<T>> type,
                                                            Supplier<AttributeSupplier.Builder> attributes) {
        // Both suppliers are resolved during this call, so the entity type must be registered
        // first.
        FabricDefaultAttributeRegistry.register(type.get(), attributes.get());
    }

    @Override
    public <T extends Mob> void registerSpawnPlacement(Supplier<EntityType<T>> type,
                                                       SpawnPlacementType placement,
                                                       Heightmap.Types heightmap,
                                                       SpawnPlacements.SpawnPredicate<T> predicate) {
        // Vanilla's own table; Fabric widens access to it.
        SpawnPlacements.register(type.get(), placement, heightmap, predicate);
    }

    @Override
    public void addMonsterSpawn(TagKey<Biome> biomes, Supplier<? extends EntityType<?>> type,
                                int weight, int minGroup, int maxGroup) {
        // Weight and group sizes pass through unchanged, always in the MONSTER category, and the
        // type supplier is resolved now.
        BiomeModifications.addSpawn(BiomeSelectors.tag(biomes), MobCategory.MONSTER, type.get(), weight, minGroup, maxGroup);
    }

    @Override
    public <T extends BlockEntity> BlockEntityType<T> blockEntityType(BiFunction<BlockPos, BlockState, T> factory,
                                                                      Block block) {
        // Only this one block is valid for the type.
        return new BlockEntityType<>(factory::apply, Set.of(block));
    }

    @Override
    public void addFeature(TagKey<Biome> biomes, GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {
        // Only the placed feature's key is passed, so the feature itself need not exist when this
        // is called.
        BiomeModifications.addFeature(BiomeSelectors.tag(biomes), step, feature);
    }

    @Override
    public void addLootPool(ResourceKey<LootTable> table, Supplier<LootPool> pool) {
        // pool.get() runs on each matching load, so every table load gets a freshly built pool.
        LootTableEvents.MODIFY.register((key, builder, source, registries) -> {
            // The listener sees every loot table as it loads; this check limits the extra pool to
            // the one requested table, and all others pass through untouched.
            if (key.equals(table)) {
                // The pool is added alongside the table's existing pools rather than replacing
                // them.
                builder.pool(pool.get());
            }
        });
    }
}
