// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacedFeature: a feature with its placement.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.world.level.levelgen.feature.Feature;

public record PlacedFeature(Feature feature) {
}
