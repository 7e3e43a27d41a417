package com.torrivio.retro64plus.enemies;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Stateless block entity for the Chomp post, used as the renderer's anchor. */
public class ChompPostBlockEntity extends BlockEntity {
    /**
     * Holds no data. Enemies.CHOMP_POST_ENTITY must be registered before any post is placed.
     */
    public ChompPostBlockEntity(BlockPos pos, BlockState state) {
        super(Enemies.CHOMP_POST_ENTITY.get(), pos, state);
    }
}
