// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacementType: where an entity type may spawn.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public interface SpawnPlacementType {
    boolean isSpawnPositionOk(BlockGetter level, BlockPos pos, EntityType<?> type);
}
