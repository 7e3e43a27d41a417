// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: the local player's game mode.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Spectators cannot be hurt. */
    public boolean canHurtPlayer() {
        return minecraft.player != null && !minecraft.player.isSpectator();
    }

    /** The use action with the item in hand: its use runs here first (the client's prediction), then the use packet
     *  has the server player's game mode use it; spectators use nothing. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        if (player.isSpectator()) return InteractionResult.PASS;
        InteractionResult result = player.getItemInHand(hand).getItem().use(minecraft.level, player, hand);
        var server = minecraft.getConnection().serverPlayer;
        server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand);
        return result;
    }

    /** The use action on a block: the use packet has the server player's game mode use it. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        var server = minecraft.getConnection().serverPlayer;
        return server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hit);
    }
}
