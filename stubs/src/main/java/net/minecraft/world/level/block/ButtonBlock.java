// Stand-in for Minecraft's net.minecraft.world.level.block.ButtonBlock: a button that a use presses (powers).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public class ButtonBlock extends Block {
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    public ButtonBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only POWERED; Minecraft's button also carries FACE and FACING properties.
        builder.add(POWERED);
    }

    /** Pressed: powered (letting go after a while is not modelled here). */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (state.getValue(POWERED)) return InteractionResult.CONSUME;
        // Minecraft also plays the click sound and updates the attached block's neighbors here.
        level.setBlock(pos, state.setValue(POWERED, true), 3);
        return InteractionResult.SUCCESS;
    }
}
