// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks the mod names, registered in the block registry.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    private Blocks() {
    }

    public static final Block AIR = register("air", new Block(props("air").air().noCollision().replaceable().noLootTable()));
    public static final Block BEDROCK = register("bedrock", new Block(props("bedrock").strength(-1.0F, 3_600_000.0F).noLootTable()));
    public static final Block DIRT = register("dirt", new Block(props("dirt").strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(props("grass_block").strength(0.6F).sound(SoundType.GRASS)));
    public static final Block CHEST = register("chest", new ChestBlock(props("chest").mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(props("snow_block").strength(0.2F).sound(SoundType.SNOW)));
    /**
     * A plain Block here, so gravel does not fall as Minecraft's does.
     */
    public static final Block GRAVEL = register("gravel", new Block(props("gravel").strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block DIRT_PATH = register("dirt_path", new Block(props("dirt_path").strength(0.65F).sound(SoundType.GRASS)));
    public static final Block FARMLAND = register("farmland", new Block(props("farmland").strength(0.6F).sound(SoundType.GRAVEL)));
    // Blocks in the mod's tags, for the jobs that press, break and mine them.
    public static final Block STONE_BUTTON = register("stone_button", new ButtonBlock(props("stone_button").noCollision().strength(0.5F)));
    /**
     * A plain Block, without the side connections of Minecraft's pane.
     */
    public static final Block GLASS_PANE = register("glass_pane", new Block(props("glass_pane").strength(0.3F).noOcclusion()));
    /**
     * No requiresCorrectToolForDrops here, so unlike Minecraft the ore drops whatever breaks it.
     */
    public static final Block COAL_ORE = register("coal_ore", new Block(props("coal_ore").strength(3.0F)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, props("water").noCollision().replaceable().noLootTable()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, props("lava").noCollision().replaceable().noLootTable()));

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }

    private static BlockBehaviour.Properties props(String name) {
        return BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name)));
    }
}
