// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome: only a registry element type here.
package net.minecraft.world.level.biome;

public class Biome {
}
