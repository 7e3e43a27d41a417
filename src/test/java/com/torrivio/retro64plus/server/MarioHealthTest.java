package com.torrivio.retro64plus.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrivio.retro64plus.net.MarioPose;
import com.torrivio.retro64plus.net.MarioUpdate;
import com.torrivio.retro64plus.net.Payloads;

import io.netty.buffer.Unpooled;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Connection;
import standin.Game;

/** The engine's self-damage applied by the server within its budget, by kind; the heal at the water surface. */
public class MarioHealthTest {
    @TempDir
    Path dir;

    /** A Mario state update in the given action, as the client sends it each tick. */
    public static Payloads.MarioState state(int action) {
        byte[] pose = ByteBuffer.allocate(49).putInt(12, action).array();
        return new Payloads.MarioState(Optional.of(new MarioUpdate(
                MarioPose.CODEC.decode(new FriendlyByteBuf(Unpooled.wrappedBuffer(pose))), List.of())));
    }

    @Test
    void selfDamageKeepsToTheBudgetAndTheSurfaceHeals() throws Exception {
        Game game = Game.start("fabric", "server", dir);
        ServerPlayer player = game.joinPlayer("Mario");
        Connection connection = Connection.of(player);
        connection.sendToServer(state(0));
        game.tick(1);

        // 2000 units of fall in one window: 1536 of them (15 health), then nothing more in that window.
        connection.sendToServer(new Payloads.SelfDamage(0, 2000));
        connection.sendToServer(new Payloads.SelfDamage(1, 500));
        game.tick(1);
        assertEquals(5F, player.getHealth());
        assertTrue(lastDamage(player).is(DamageTypeTags.IS_FALL));
        // The next window, past the hurt frames: kind 1 is lava.
        game.tick(20);
        connection.sendToServer(new Payloads.SelfDamage(1, 256));
        game.tick(1);
        assertEquals(2.5F, player.getHealth());
        assertTrue(lastDamage(player).is(DamageTypes.LAVA));

        // Swimming at the water surface: 39 units (0.38 health) a tick; not while not swimming.
        player.level().setBlock(player.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
        game.tick(10);
        assertEquals(2.5F, player.getHealth());
        connection.sendToServer(state(8192));
        game.tick(10);
        assertEquals(2.5F + 10 * 39 / 256F * 20 / 8, player.getHealth(), 1e-4);
        game.stop();
    }

    static DamageSource lastDamage(ServerPlayer player) {
        return player.level().entityEvents.getLast().damage();
    }
}
