// Stand-in for Minecraft's net.minecraft.tags.BlockTags: the vanilla Block tags the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Only three of vanilla's many block tags are defined here.
 */
public final class BlockTags {
    public static final TagKey<Block> DIRT = create("dirt");
    public static final TagKey<Block> SAND = create("sand");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = create("base_stone_overworld");

    private BlockTags() {}

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
    }
}
