// Stand-in for Minecraft's net.minecraft.world.level.block.BaseEntityBlock: base of blocks with block entities (no codec() here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class BaseEntityBlock extends Block implements EntityBlock {
    protected BaseEntityBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
