package com.torrivio.retro64plus.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.net.MarioPose;
import com.torrivio.retro64plus.net.MarioUpdate;
import com.torrivio.retro64plus.net.Payloads;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Connection;
import standin.Game;

/** Step 7: the server relays at most three Mario states a player a tick, and only characters it allows. */
class ServerMariosTest {
    @TempDir static Path dir;

    static Payloads.MarioState state(int model) {
        var pose = MarioPose.CODEC.decode(new FriendlyByteBuf(Unpooled.wrappedBuffer(new byte[49]))).withModel((byte) model);
        return new Payloads.MarioState(Optional.of(new MarioUpdate(pose, List.of())));
    }

    @Test
    void statesAreRateLimitedAndForbiddenCharactersFallBack() throws Exception {
        Game game = Game.start("fabric", "server", dir);
        Connection mario = Connection.of(game.joinPlayer("Mario"));
        Connection tracker = Connection.of(game.joinPlayer("Tracker"));
        Retro64PlusConfig.server().allowedCharacters = new ArrayList<>(List.of("luigi", "skin"));
        for (int model : new int[]{0, 2, 0, 2, 2}) mario.sendToServer(state(model));
        // Leaving Mario form is never over the limit.
        mario.sendToServer(new Payloads.MarioState(Optional.empty()));
        game.tick(1);
        mario.sendToServer(state(2));
        game.tick(1);
        // Mario (0) is forbidden: Luigi (1), the lowest allowed, is relayed instead; -1 is a leave.
        assertEquals(List.of(1, 2, 1, -1, -1, 2), tracker.received(Payloads.RemoteMario.class).stream()
                .map(r -> r.update().map(u -> (int) u.pose().model()).orElse(-1)).toList());
        game.stop();
    }
}
