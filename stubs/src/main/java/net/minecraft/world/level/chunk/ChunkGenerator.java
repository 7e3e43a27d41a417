// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGenerator: only passed to features here.
package net.minecraft.world.level.chunk;

public class ChunkGenerator {
}
