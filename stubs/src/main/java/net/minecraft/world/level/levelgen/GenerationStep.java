// Stand-in for Minecraft's net.minecraft.world.level.levelgen.GenerationStep: the feature decoration stages.
package net.minecraft.world.level.levelgen;

public class GenerationStep {
    public enum Decoration {
        SURFACE_STRUCTURES, TOP_LAYER_MODIFICATION
    }
}
