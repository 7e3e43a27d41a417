package com.torrivio.retro64plus.shop;

import com.torrivio.retro64plus.server.ServerShop;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The coin shop. Using it opens the shop; purchases are checked against this block's position. */
public final class CoinShopBlock extends Block {

    public CoinShopBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Both sides return SUCCESS; the server sends the offers, and their arrival opens the screen.
        if (player instanceof ServerPlayer serverPlayer) {
            ServerShop.open(serverPlayer, pos);
        }
        return InteractionResult.SUCCESS;
    }
}
