// Stand-in for Fabric API's net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/**
 * Only a tag test here; Fabric's context also gives the biome's key and entry.
 */
@FunctionalInterface
public interface BiomeSelectionContext {
    boolean hasTag(TagKey<Biome> tag);
}
