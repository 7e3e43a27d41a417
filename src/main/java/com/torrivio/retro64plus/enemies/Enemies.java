/*
 * Registers the mod's enemy content through the platform service: entity types for three ground
 * monsters, a shell entity and the Chain Chomp, the shell item, an unbreakable post block with its
 * block entity, two feature types, spawn eggs, attributes, spawn placements, biome spawn entries
 * and biome features. register() fills the static supplier fields, which are null until it runs,
 * so it must be called before any of them is read. Natural spawns of the ground enemies pass
 * through canSpawn, which adds a configurable rate on top of the vanilla monster rules.
 */
package com.torrivio.retro64plus.enemies;

import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.util.Compat;
import com.torrivio.retro64plus.world.ChompYardFeature;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.material.MapColor;

/** The enemy block of the mod: Goombas, Bob-ombs, Koopas and the Chain Chomp. */
public final class Enemies {
    /**
     * Each supplier field is assigned once in register() and resolves to the registered object;
     * reading one before register() runs gives null.
     */
    public static Supplier<EntityType<GoombaEntity>> GOOMBA;
    public static Supplier<EntityType<BobombEntity>> BOBOMB;
    public static Supplier<EntityType<KoopaEntity>> KOOPA;
    public static Supplier<EntityType<KoopaShellEntity>> KOOPA_SHELL;

    /**
     * Shares the name koopa_shell with the shell entity type, which is allowed because the two
     * live in separate registries.
     */
    public static Supplier<KoopaShellItem> KOOPA_SHELL_ITEM;
    public static Supplier<EntityType<ChainChompEntity>> CHAIN_CHOMP;
    public static Supplier<ChompPostBlock> CHOMP_POST;
    public static Supplier<BlockEntityType<ChompPostBlockEntity>> CHOMP_POST_ENTITY;

    /**
     * Only the keys into the placed-feature registry are built here; the placed features they name
     * are not built in this class.
     */
    public static final ResourceKey<PlacedFeature> CHOMP_YARD = placed("chomp_yard");

    public static final ResourceKey<PlacedFeature> VILLAGE_CHOMP = placed("village_chomp");

    /** Biomes that get the enemy spawns and the Chain Chomp features. */
    public static final TagKey<Biome> SPAWN_BIOMES =
            TagKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("retro64plus", "spawns_sm64_enemies"));

    /** Monster spawn weights for the enemy spawn entries. */
    public static final int GOOMBA_WEIGHT = 40;
    public static final int BOBOMB_WEIGHT = 30;
    public static final int KOOPA_WEIGHT = 30;

    /**
     * Vanilla creative tabs are addressed by key, so the items are added to existing tabs rather
     * than a tab of this mod.
     */
    private static final ResourceKey<CreativeModeTab> SPAWN_EGGS_TAB =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("spawn_eggs"));

    private static final ResourceKey<CreativeModeTab> TOOLS_TAB =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("tools_and_utilities"));

    private Enemies() {}

    /**
     * Assignment order matters: later lambdas call get() on earlier fields (the post block entity
     * on CHOMP_POST, each spawn egg on its entity type), so those fields must already hold their
     * suppliers when the platform runs the lambdas.
     */
    public static void register() {
        GOOMBA = Services.PLATFORM.register(Registries.ENTITY_TYPE, "goomba", () -> Compat.build(
                EntityType.Builder.of(GoombaEntity::new, MobCategory.MONSTER)
                        .sized(0.9F, 1.0F)
                        .eyeHeight(0.75F)
                        .clientTrackingRange(8), "goomba"));

        BOBOMB = Services.PLATFORM.register(Registries.ENTITY_TYPE, "bobomb", () -> Compat.build(
                EntityType.Builder.of(BobombEntity::new, MobCategory.MONSTER)
                        .sized(0.75F, 1.0F)
                        .eyeHeight(0.7F)
                        .clientTrackingRange(8), "bobomb"));

        KOOPA = Services.PLATFORM.register(Registries.ENTITY_TYPE, "koopa", () -> Compat.build(
                EntityType.Builder.of(KoopaEntity::new, MobCategory.MONSTER)
                        .sized(1.2F, 1.9F)
                        .eyeHeight(1.6F)
                        .clientTrackingRange(8), "koopa"));

        // The explicit type witness pins the builder to KoopaShellEntity; MISC keeps the shell out
        // of the monster category, and updateInterval(2) sends tracking updates every second tick.
        KOOPA_SHELL = Services.PLATFORM.register(Registries.ENTITY_TYPE, "koopa_shell", () -> Compat.build(
                EntityType.Builder.<KoopaShellEntity>of(KoopaShellEntity::new, MobCategory.MISC)
                        .sized(0.8F, 0.45F)
                        .clientTrackingRange(8)
                        .updateInterval(2), "koopa_shell"));

        KOOPA_SHELL_ITEM = Services.PLATFORM.register(Registries.ITEM, "koopa_shell", () ->
                new KoopaShellItem(Compat.itemProperties("koopa_shell").stacksTo(16)));
        // The shell item goes into the vanilla tools tab, not with the spawn eggs.
        Services.PLATFORM.addToCreativeTab(TOOLS_TAB, KOOPA_SHELL_ITEM);

        // Chain Chomp is MISC rather than MONSTER and gets no spawn placement or biome spawn entry
        // below, so it appears only through its egg and the world features; its tracking range of
        // 10 exceeds the other enemies' 8.
        CHAIN_CHOMP = Services.PLATFORM.register(Registries.ENTITY_TYPE, "chain_chomp", () -> Compat.build(
                EntityType.Builder.of(ChainChompEntity::new, MobCategory.MISC)
                        .sized(2.2F, 2.4F)
                        .eyeHeight(1.4F)
                        .clientTrackingRange(10), "chain_chomp"));
        // Unbreakable post block with no loot.
        CHOMP_POST = Services.PLATFORM.register(Registries.BLOCK, "chomp_post", () -> new ChompPostBlock(
                Compat.blockProperties("chomp_post")
                        .mapColor(MapColor.WOOD)
                        .strength(-1.0F, 3_600_000.0F)
                        .noLootTable()
                        .noOcclusion()
                        .forceSolidOn()
                        .sound(SoundType.WOOD)));
        // Calls CHOMP_POST.get() inside the lambda, so the block type is bound to the registered
        // post block and needs CHOMP_POST assigned above.
        CHOMP_POST_ENTITY = Services.PLATFORM.register(Registries.BLOCK_ENTITY_TYPE, "chomp_post", () ->
                Services.PLATFORM.blockEntityType(ChompPostBlockEntity::new, CHOMP_POST.get()));

        // Feature types reuse the placed-feature key names but live in the feature-type registry;
        // the returned suppliers are not kept.
        Services.PLATFORM.register(Registries.FEATURE_TYPE, "chomp_yard", () -> ChompYardFeature.YARD_CODEC);
        Services.PLATFORM.register(Registries.FEATURE_TYPE, "village_chomp", () -> ChompYardFeature.VILLAGE_CODEC);

        // Spawn eggs.
        Supplier<Item> goombaEgg = Services.PLATFORM.register(Registries.ITEM, "goomba_spawn_egg",
                () -> Compat.spawnEgg(GOOMBA.get(), 0x8A4B1E, 0xF2D3A2, "goomba_spawn_egg"));
        Supplier<Item> bobombEgg = Services.PLATFORM.register(Registries.ITEM, "bobomb_spawn_egg",
                () -> Compat.spawnEgg(BOBOMB.get(), 0x1C1C1C, 0xF2A31E, "bobomb_spawn_egg"));
        Supplier<Item> koopaEgg = Services.PLATFORM.register(Registries.ITEM, "koopa_spawn_egg",
                () -> Compat.spawnEgg(KOOPA.get(), 0xF2D04A, 0x3CAA3C, "koopa_spawn_egg"));
        Services.PLATFORM.addToCreativeTab(SPAWN_EGGS_TAB, goombaEgg);
        Services.PLATFORM.addToCreativeTab(SPAWN_EGGS_TAB, bobombEgg);

        // The chomp egg is registered after two tab insertions, yet the tab calls still run in
        // goomba, bobomb, koopa, chomp order.
        Supplier<Item> chompEgg = Services.PLATFORM.register(Registries.ITEM, "chain_chomp_spawn_egg",
                () -> Compat.spawnEgg(CHAIN_CHOMP.get(), 0x202020, 0xE8E8E8, "chain_chomp_spawn_egg"));
        Services.PLATFORM.addToCreativeTab(SPAWN_EGGS_TAB, koopaEgg);
        Services.PLATFORM.addToCreativeTab(SPAWN_EGGS_TAB, chompEgg);

        // Attribute factories are registered for the four living enemies; the shell entity gets
        // none.
        Services.PLATFORM.registerAttributes(GOOMBA, GoombaEntity::createAttributes);
        Services.PLATFORM.registerAttributes(BOBOMB, BobombEntity::createAttributes);
        Services.PLATFORM.registerAttributes(KOOPA, KoopaEntity::createAttributes);
        Services.PLATFORM.registerAttributes(CHAIN_CHOMP, ChainChompEntity::createAttributes);
        // Only the three ground enemies get spawn placements, each on the ground surface ignoring
        // leaves and each filtered through canSpawn.
        Services.PLATFORM.registerSpawnPlacement(GOOMBA, SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Enemies::canSpawn);
        Services.PLATFORM.registerSpawnPlacement(BOBOMB, SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Enemies::canSpawn);
        Services.PLATFORM.registerSpawnPlacement(KOOPA, SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Enemies::canSpawn);
        // The three weights sum to 100, so among these entries a Goomba is picked 40% of the time
        // and the other two 30% each; other monsters in the same biomes share the weighted pool,
        // so the real share is lower.
        Services.PLATFORM.addMonsterSpawn(SPAWN_BIOMES, GOOMBA, GOOMBA_WEIGHT, 1, 3);
        Services.PLATFORM.addMonsterSpawn(SPAWN_BIOMES, BOBOMB, BOBOMB_WEIGHT, 1, 2);
        Services.PLATFORM.addMonsterSpawn(SPAWN_BIOMES, KOOPA, KOOPA_WEIGHT, 1, 2);
        // The yard is placed in the surface-structures step and the village variant in the later
        // top-layer-modification step, both limited to the same biome tag.
        Services.PLATFORM.addFeature(SPAWN_BIOMES, GenerationStep.Decoration.SURFACE_STRUCTURES, CHOMP_YARD);
        Services.PLATFORM.addFeature(SPAWN_BIOMES, GenerationStep.Decoration.TOP_LAYER_MODIFICATION, VILLAGE_CHOMP);
    }

    private static ResourceKey<PlacedFeature> placed(String name) {
        return ResourceKey.create(Registries.PLACED_FEATURE, Identifier.fromNamespaceAndPath("retro64plus", name));
    }

    /**
     * Spawn predicate shared by the three ground enemies.
     */
    private static <T extends Monster> boolean canSpawn(
            EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Vanilla monster checks run first, so the rate can only thin spawns, never add them.
        if (!Monster.checkMonsterSpawnRules(type, level, reason, pos, random)) {
            return false;
        }
        // The spawn-rate knob thins *natural* spawning only; spawners and eggs still work.
        boolean natural = reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION;
        // nextDouble() lies in [0, 1), so a rate of 0.25 lets about a quarter of natural attempts
        // through, 1.0 or more lets all through and 0 or less blocks every natural spawn; the
        // config is read on every call rather than cached here.
        return !natural || random.nextDouble() < Retro64PlusConfig.server().enemySpawnRate;
    }
}
