// Stand-in for Minecraft's net.minecraft.server.level.WorldGenRegion: the view of a level a feature places into during generation.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;

    public WorldGenRegion(ServerLevel level) {
        this.level = level;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Writes go straight into the level with no bound on the area; Minecraft's region covers
        // only the chunks around the one being generated.
        return level.setBlock(pos, state, flags);
    }

    @Override
    public int getMinY() {
        return level.getMinY();
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return level.getHeight(type, x, z);
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return level.getCurrentDifficultyAt(pos);
    }

    @Override
    public ChunkAccess getChunk(BlockPos pos) {
        return level.getChunk(pos);
    }

    @Override
    public long getSeed() {
        return level.getSeed();
    }

    @Override
    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    @Override
    public void addFreshEntityWithPassengers(Entity entity) {
        level.addFreshEntityWithPassengers(entity);
    }
}
