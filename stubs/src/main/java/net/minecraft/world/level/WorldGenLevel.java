// Stand-in for Minecraft's net.minecraft.world.level.WorldGenLevel: what a feature may touch while placing.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.ChunkAccess;

public interface WorldGenLevel extends ServerLevelAccessor {
    ChunkAccess getChunk(BlockPos pos);

    long getSeed();

    RegistryAccess registryAccess();

    void addFreshEntityWithPassengers(Entity entity);
}
