package com.torrivio.retro64plus.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrivio.retro64plus.caps.MarioCap;
import com.torrivio.retro64plus.config.Retro64PlusConfig;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Connection;
import standin.Game;

/** A Mario player's moves past vanilla's collision checks: plausible ones only, all with the check off; wing cap floats. */
class MarioMoveCheckTest {
    @TempDir
    Path dir;
    ServerPlayer player;

    /** The player's x after moving from x 0.5 on the ground to x, y. */
    double moveTo(double x, double y) {
        player.snapTo(0.5, -60, 0.5, 0, 0);
        player.connection.handleMovePlayer(new ServerboundMovePlayerPacket(x, y, 0.5, 0, 0, false, true, false));
        return player.getX();
    }

    @Test
    void marioMovesThroughAWallOnlyWhenPlausible() throws Exception {
        Game game = Game.start("fabric", "server", dir);
        player = game.joinPlayer("Mario");
        // A wall two high at x 2 between the player and the spots beyond it.
        for (int y = -60; y < -58; y++) game.server().overworld().setBlock(new BlockPos(2, y, 0), Blocks.DIRT.defaultBlockState(), 3);
        assertEquals(0.5, moveTo(3.5, -60));
        Connection.of(player).sendToServer(MarioHealthTest.state(0));
        game.tick(1);

        assertEquals(3.5, moveTo(3.5, -60));
        // Too far across, or the core inside the wall: vanilla's checks revert it.
        assertEquals(0.5, moveTo(4.6, -60));
        assertEquals(0.5, moveTo(2.5, -60));
        Retro64PlusConfig.server().marioMoveCheck = false;
        assertEquals(4.6, moveTo(4.6, -60));
        Retro64PlusConfig.server().marioMoveCheck = true;

        // Hanging in the air: floating, but not with the wing cap.
        moveTo(0.5, -58);
        assertTrue(floating());
        ServerCaps.start(player, MarioCap.WING);
        moveTo(0.5, -58);
        assertFalse(floating());
        game.stop();
    }

    boolean floating() throws Exception {
        var field = ServerGamePacketListenerImpl.class.getDeclaredField("clientIsFloating");
        field.setAccessible(true);
        return field.getBoolean(player.connection);
    }
}
