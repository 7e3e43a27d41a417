/*
 * Bridges the loader-neutral PlatformHelper calls onto NeoForge events. Registration-style calls
 * (registry entries, creative tab entries, attributes, spawn placements) run nothing when called;
 * they queue callbacks into four static lists, and attach adds one mod-bus listener per list that
 * replays its queue when that event fires, so callers must queue before those events are posted.
 * Server, player and loot hooks subscribe directly on the NeoForge game bus at call time instead.
 * register hands back a lazy supplier that only yields a value after RegisterEvent has run the
 * factory.
 */
package com.torrivio.retro64plus.neoforge.platform;

import com.torrivio.retro64plus.platform.PlatformHelper;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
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
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The NeoForge {@link PlatformHelper} implementation. Registrations and lifecycle
 * callbacks are wired on the mod/Forge buses against the {@code RegisterEvent} and
 * the Forge lifecycle events; only plain Minecraft types cross the boundary.
 */
public final class NeoForgePlatformHelper implements PlatformHelper {

    /**
     * Each list keeps its callbacks in insertion order and is only ever appended to, so every
     * queued callback runs each time its event fires.
     */
    private static final List<Consumer<RegisterEvent>> REGISTRATIONS = new ArrayList<>();
    private static final List<Consumer<BuildCreativeModeTabContentsEvent>> TAB_ENTRIES = new ArrayList<>();
    private static final List<Consumer<EntityAttributeCreationEvent>> ATTRIBUTES = new ArrayList<>();
    private static final List<Consumer<RegisterSpawnPlacementsEvent>> PLACEMENTS = new ArrayList<>();

    /**
     * Wires the deferred mod-bus registrations onto the event bus. The lambda
     * parameter types pin each listener to its event.
     */
    public static void attach(IEventBus modBus) {
        // RegisterEvent is posted once per registry and its register call acts only when the key
        // matches the registry being built, so replaying the whole list on each post lands every
        // entry in its own registry.
        modBus.addListener((RegisterEvent event) -> REGISTRATIONS.forEach(r -> r.accept(event)));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> TAB_ENTRIES.forEach(t -> t.accept(event)));
        modBus.addListener((EntityAttributeCreationEvent event) -> ATTRIBUTES.forEach(a -> a.accept(event)));
        modBus.addListener((RegisterSpawnPlacementsEvent event) -> PLACEMENTS.forEach(p -> p.accept(event)));
    }

    @Override
    public String loaderName() {
        return "NeoForge";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return !FMLEnvironment.isProduction();
    }

    @Override
    public Path gameDir() {
        return FMLPaths.GAMEDIR.get();
    }

    /**
     * Unlike the queued hooks, this subscribes on the game bus right away and calls the listener
     * once per server start, which on a client can happen for each world opened.
     */
    @Override
    public void onServerStarting(Consumer<MinecraftServer> listener) {
        NeoForge.EVENT_BUS.addListener((ServerStartingEvent event) -> listener.accept(event.getServer()));
    }

    @Override
    public void onPlayerJoin(Consumer<ServerPlayer> listener) {
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            // The logged-in entity is typed as a Player; the pattern match passes only
            // ServerPlayer instances to the listener and drops any other kind silently.
            if (event.getEntity() instanceof ServerPlayer player) {
                listener.accept(player);
            }
        });
    }

    @Override
    public void onPlayerLeave(Consumer<ServerPlayer> listener) {
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                listener.accept(player);
            }
        });
    }

    /**
     * The cast below is unchecked, but the cell is only ever written with values produced by
     * factory, which are typed T.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <R, T extends R> Supplier<T> register(ResourceKey<? extends Registry<R>> registry,
                                                 String name, Supplier<T> factory) {
        // The namespace is fixed, so name is just the path: "ruby" becomes retro64plus:ruby.
        Identifier id = Identifier.fromNamespaceAndPath("retro64plus", name);
        // A one-slot array serves as a writable cell, since the lambdas may only capture
        // effectively final locals; the registry callback and the returned supplier share it.
        Object[] holder = new Object[1];
        // The factory is not called here; NeoForge calls the inner supplier while RegisterEvent is
        // being handled, and that call fills the cell.
        REGISTRATIONS.add(event -> event.register(registry, id, () -> {
            T value = factory.get();
            holder[0] = value;
            return value;
        }));
        // The supplier reads the cell on every get: before registration it throws, for example
        // "retro64plus:ruby isn't registered yet", and afterwards it returns the one instance the
        // factory made.
        return () -> {
            T value = (T) holder[0];
            if (value == null) {
                throw new IllegalStateException(id + " isn't registered yet");
            }
            return value;
        };
    }

    @Override
    public void addToCreativeTab(ResourceKey<CreativeModeTab> tab, Supplier<? extends ItemLike> item) {
        TAB_ENTRIES.add(event -> {
            // The contents event is posted per tab, so the key check keeps the item in its own
            // tab; item.get is deferred until then, when registered items exist.
            if (event.getTabKey().equals(tab)) {
                event.accept(item.get());
            }
        });
    }

    @Override
    public <T extends LivingEntity> void registerAttributes(Supplier<EntityType<T>> type,
                                                            Supplier<AttributeSupplier.Builder> attributes) {
        // Both suppliers are resolved only when the event fires, after registries are filled, and
        // a fresh builder is built for each put.
        ATTRIBUTES.add(event -> event.put(type.get(), attributes.get().build()));
    }

    @Override
    public <T extends Mob> void registerSpawnPlacement(Supplier<EntityType<T>> type,
                                                       SpawnPlacementType placement,
                                                       Heightmap.Types heightmap,
                                                       SpawnPlacements.SpawnPredicate<T> predicate) {
        // REPLACE overrides any placement already set for this entity type instead of combining
        // predicates with it.
        PLACEMENTS.add(event -> event.register(type.get(), placement, heightmap, predicate,
                RegisterSpawnPlacementsEvent.Operation.REPLACE));
    }

    @Override
    public void addMonsterSpawn(TagKey<Biome> biomes, Supplier<? extends EntityType<?>> type,
                                int weight, int minGroup, int maxGroup) {
        // No runtime registration on NeoForge.
    }

    @Override
    public <T extends BlockEntity> BlockEntityType<T> blockEntityType(BiFunction<BlockPos, BlockState, T> factory,
                                                                      Block block) {
        // The given block is the only block this type accepts, and factory::apply adapts the
        // BiFunction to the constructor's factory shape.
        return new BlockEntityType<>(factory::apply, Set.of(block));
    }

    @Override
    public void addFeature(TagKey<Biome> biomes, GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {
        // No runtime registration on NeoForge.
    }

    @Override
    public void addLootPool(ResourceKey<LootTable> table, Supplier<LootPool> pool) {
        // NeoForge's LootTableLoadEvent is a Forge event, not a mod-bus one.
        NeoForge.EVENT_BUS.addListener((LootTableLoadEvent event) -> {
            // Each call adds its own listener that checks every table load; pool.get runs on each
            // matching load, so a pool is added again whenever the table reloads.
            if (event.getName().equals(table.identifier())) {
                event.getTable().addPool(pool.get());
            }
        });
    }
}
