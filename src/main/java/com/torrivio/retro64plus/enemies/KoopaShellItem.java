package com.torrivio.retro64plus.enemies;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A Koopa shell in hand. Using it sets a loose shell down in front of the player. */
public final class KoopaShellItem extends Item {

    public KoopaShellItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Both sides return SUCCESS, but only the server places the shell and takes the item.
        if (!level.isClientSide()) {
            // One block ahead along the player's facing, at the feet; a shell placed into a wall
            // pushes itself out.
            Vec3 at = player.position().add(Vec3.directionFromRotation(0.0F, player.getYRot()));
            // Not knockedOff(), so a placed shell never expires.
            level.addFreshEntity(new KoopaShellEntity(level, at));
            player.getItemInHand(hand).consume(1, player);
        }
        return InteractionResult.SUCCESS;
    }
}
