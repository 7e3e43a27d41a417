// Stand-in for Minecraft's net.minecraft.world.level.ServerLevelAccessor: a server-side world view (level or worldgen region).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.block.state.BlockState;

public interface ServerLevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    ServerLevel getLevel();

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);
}
