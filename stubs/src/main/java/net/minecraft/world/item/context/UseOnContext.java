// Stand-in for Minecraft's net.minecraft.world.item.context.UseOnContext: a player using the held item on a block face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/**
 * getItemInHand rereads the hand on each call; Minecraft keeps the stack held when the context was
 * made.
 */
public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hit;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this.player = player;
        this.hand = hand;
        this.hit = hit;
    }

    public Level getLevel() {
        return this.player.level();
    }

    public Player getPlayer() {
        return this.player;
    }

    public ItemStack getItemInHand() {
        return this.player.getItemInHand(this.hand);
    }

    public BlockPos getClickedPos() {
        return this.hit.getBlockPos();
    }

    public Direction getClickedFace() {
        return this.hit.getDirection();
    }
}
