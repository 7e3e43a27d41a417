/*
 * Drives the Mario form on a Fabric client through nine ordered tests that share one game, one
 * player and a tracking second player. The backend starts in test 1 and Mario turns on in test 3
 * and stays on for the tests after it, so positions, rules and effects carry from one test to the
 * next. Each test steers the form through keys, teleports, block changes, effects, rules or
 * payloads, then reads Mario's state or what the tracker was sent. Test 9 stops the game, so it
 * must run last.
 */
package com.torrivio.retro64plus.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.sm64.Actions;

import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Connection;

/** Step 7: the Mario form on the client behind the ROM gate: backend start, toggle, movement, rules, character. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FabricMarioFormClientTest extends ClientGame {
    /**
     * self is the server's copy of the client's player; other is a second player that tracks self,
     * so what it receives shows what trackers see.
     */
    static ServerPlayer self, other;

    @BeforeAll
    static void startInDevelopment() throws Exception {
        FabricLoader.getInstance().setDevelopmentEnvironment(true);
        start();
        self = mc.getConnection().serverPlayer;
        other = game.joinPlayer("Tracker");
    }

    /** Holds a key for n ticks, then lets go. */
    static void hold(KeyMapping key, int ticks) {
        key.setDown(true);
        game.tick(ticks);
        key.setDown(false);
    }

    /**
     * Valid only while a Mario is active; LocalMario.active() is null once he has left (716).
     */
    static MarioInstance mario() {
        return LocalMario.active().mario();
    }

    /**
     * The latest RemoteMario the tracker received; a tracker that received none makes getLast
     * throw.
     */
    static Payloads.RemoteMario lastSeen() {
        return Connection.of(other).received(Payloads.RemoteMario.class).getLast();
    }

    /** The server moves the player (a teleport); Mario follows on the next tick. */
    static void teleport(double x, double z) {
        // The height is fixed at -60 and the yaw at 0, so the player stands on the flat ground
        // facing +Z.
        self.snapTo(x, -60, z, 0, 0);
        game.tick(1);
    }

    /** The server sets the ground under x, z (three blocks deep) to the block. */
    static void dig(int x, int z, Block block) {
        // The three layers from -63 to -61, just under the feet at -60; flag 3 sends each change
        // to the client.
        for (int y = -63; y <= -61; y++) game.server().overworld().setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
    }

    @Test @Order(1)
    void backendStartsBehindTheGateOnceAndTheSetupScreenMovesOn() throws Exception {
        byte[] bytes = new byte[4096];
        Arrays.fill(bytes, (byte) 0x37);
        startBackend(bytes);
        // An array so the setup screen's callback can count through the lambda.
        int[] next = {0};
        mc.gui.setScreen(new RomSetupScreen(() -> next[0]++));
        game.tick(5);
        // The setup screen moves on once, because the backend was already ready.
        assertEquals(1, next[0]);
        assertEquals(1, count(mc.gui.chat, "message.retro64plus.ready"));
        var atlas = ImageIO.read(Retro64PlusClient.modDir().resolve("debug/mario_atlas.png").toFile());
        // The debug atlas written at start is 704 by 64 pixels.
        assertEquals("704x64", atlas.getWidth() + "x" + atlas.getHeight());
        mc.gui.setScreen(null);
        // Half-transparent art blended over an opaque base colour leaves the atlas opaque.
        var pixel = new NativeImage(1, 1, true);
        ClientCompat.fillAbgr(pixel, 0, 0, 1, 1, 0xFF_000000);
        ClientCompat.blendAbgr(pixel, 0, 0, 0x80_FFFFFF);
        // Opaque black blended with half-transparent white keeps alpha at 0xFF; >>> 24 takes the
        // alpha from the top byte.
        assertEquals(0xFF, ClientCompat.getPixelAbgr(pixel, 0, 0) >>> 24);
    }

    @Test @Order(2)
    void toggleMakesThePlayerMarioForTheServerAndTrackersAtOneAndAHalfFramesATick() {
        hold(Retro64PlusClient.TOGGLE_KEY, 1);
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.options.getCameraType());
        // Created on the grass where the player stands; the tick it was made in ran one frame.
        assertEquals(new Vec3(0.5, -60, 0.5), mario().position());
        assertEquals(1, mario().frameCount());
        long[] frames = new long[4];
        for (int i = 0; i < 4; i++) {
            long before = mario().frameCount();
            game.tick(1);
            frames[i] = mario().frameCount() - before;
        }
        // Frames alternate 2, 1 per tick: 6 frames over 4 ticks, so 1.5 a tick.
        assertArrayEquals(new long[]{2, 1, 2, 1}, frames);
        assertEquals(0.5F, mc.player.getBbWidth());
        // The client hitbox and the server's copy both change, which shows the state reached the
        // server.
        assertEquals(1.3F, self.getBbHeight());
        // The tracker's last update names self's entity id and carries a state.
        assertEquals(self.getId(), lastSeen().entityId());
        assertTrue(lastSeen().update().isPresent());

        // The leave reaches the server two ticks after the press, after the state sent before it.
        hold(Retro64PlusClient.TOGGLE_KEY, 3);
        assertNull(LocalMario.active());
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
        assertEquals(0.6F, mc.player.getBbWidth());
        assertEquals(0.6F, self.getBbWidth());
        assertTrue(lastSeen().update().isEmpty());
    }

    @Test @Order(3)
    void keysWalkJumpPunchAndGroundPoundOnRebuiltSurfaces() {
        // Mario turns on again here and stays on for the tests after this one.
        hold(Retro64PlusClient.TOGGLE_KEY, 1);
        // Yaw 0 looks south (+z): forward walks that way, past the first surfaces' 6-block reach.
        hold(mc.options.keyUp, 20);
        game.tick(10);
        assertEquals(-60, mc.player.getY(), 1e-6);
        assertEquals(0.5, mc.player.getX(), 1e-3);
        // Past z 7, so Mario left the first 6 blocks of surfaces and needed ones built again ahead
        // of him.
        assertTrue(mc.player.getZ() > 7, "z " + mc.player.getZ());
        // The player's position follows Mario's exactly.
        assertEquals(mario().position(), mc.player.position());

        hold(mc.options.keyJump, 2);
        assertFalse(mc.player.onGround());
        game.tick(20);
        // Twenty ticks are enough to come back down.
        assertTrue(mc.player.onGround());

        hold(Retro64PlusClient.ACTION_KEY, 2);
        assertTrue(Actions.has(mario().state.action, 8388608));
        game.tick(10);

        // A jump followed by sneak in the air makes one ground pound, counted by LocalMario.
        hold(mc.options.keyJump, 3);
        hold(mc.options.keyShift, 2);
        game.tick(30);
        assertEquals(1, LocalMario.active().groundPounds);
    }

    @Test @Order(4)
    void surfacesAreRebuiltOnABlockChangeAndEverySixFrames() {
        // Standing still: the floor taken away is felt on the sixth frame after the teleport's rebuild.
        teleport(40.5, 0.5);
        // The floor is removed after the teleport, so the teleport's rebuild still had it in
        // place.
        dig(40, 0, Blocks.AIR);
        // Two ticks are three frames at 1.5 a tick, which is not yet six, so Mario still stands at
        // -60.
        game.tick(2);
        assertEquals(-60, mario().position().y, 1e-6);
        // Two more ticks reach the sixth frame; the rebuild drops the floor and Mario falls.
        game.tick(2);
        assertTrue(mario().position().y < -60);

        // Walking into the next block (on the third or fourth frame) rebuilds on the next, before the sixth.
        teleport(50.5, 0.95);
        dig(50, 1, Blocks.AIR);
        // Three ticks, four or five frames: moving into the new block rebuilds at once, so he
        // falls before the sixth frame.
        hold(mc.options.keyUp, 3);
        assertTrue(mario().position().y < -60);
        // The two teleport() calls in this test are each counted once.
        assertEquals(2, LocalMario.active().teleports);
    }

    @Test @Order(5)
    void waterAndEffectsActOnMario() {
        // Water is placed before the teleport, so Mario arrives already in it.
        dig(60, 0, Blocks.WATER);
        teleport(60.5, 0.5);
        game.tick(20);
        assertTrue(Actions.has(mario().state.action, 8192));
        // Mario stays where he was put in the water and does not drift along X.
        assertEquals(60.5, mario().position().x, 1e-3);

        teleport(70.5, 0.5);
        // Speed II runs a fifth faster than SM64's full run of 32 units a frame.
        mc.player.addEffect(new MobEffectInstance(MobEffects.SPEED, 1000, 1));
        mc.options.keyUp.setDown(true);
        game.tick(15);
        // 32 × 1.2 = 38.4 units a frame of horizontal speed.
        assertEquals(38.4, Math.hypot(mario().state.velocity[0], mario().state.velocity[2]), 0.01);
        mc.options.keyUp.setDown(false);
        mc.player.getActiveEffects().clear();

        mc.player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 1000, 0));
        game.tick(30);
        // Thirty ticks of levitation lift him more than 2 blocks above the ground at -60.
        assertTrue(mario().position().y > -58, "y " + mario().position().y);
        mc.player.getActiveEffects().clear();
        // Slow falling holds the fall at 0.2 a frame, plus the frame's own gravity.
        mc.player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 1000, 0));
        game.tick(10);
        // About -0.2 for the held fall plus one frame of gravity, with 0.02 allowed either way.
        assertEquals(-0.22, mario().velocity().y, 0.02);
        mc.player.getActiveEffects().clear();
        // Lets him land before the poison check.
        game.tick(20);

        float health = self.getHealth();
        mc.player.addEffect(new MobEffectInstance(MobEffects.POISON, 1000, 0));
        game.tick(20);
        mc.player.getActiveEffects().clear();
        // Poison felt by the client Mario has to reach the server's health.
        assertTrue(self.getHealth() < health, "health " + self.getHealth());
    }

    @Test @Order(6)
    void ridingAndSleepingPlaceMario() {
        teleport(80.5, 0.5);
        game.tick(5);
        // Set before mounting so the riding pose takes this yaw: 90 degrees becomes a face angle
        // of -π/2 (811).
        mc.player.setYRot(90);
        // Rides the client's entity for the tracking player.
        mc.player.startRiding(mc.level.getEntity(other.getId()));
        game.tick(2);
        // The exact action values are checked for riding, dismounting, sleeping and waking.
        assertEquals(131952, mario().state.action);
        assertEquals(mc.player.position(), mario().position());
        assertEquals(Math.toRadians(-90), mario().state.faceAngle, 1e-3);
        mc.player.setYRot(0);
        mc.player.stopRiding();
        game.tick(1);
        assertEquals(205521409, mario().state.action);

        mc.player.startSleeping(new BlockPos(80, -60, 0), Direction.SOUTH);
        game.tick(1);
        assertEquals(201327107, mario().state.action);
        assertEquals(80.5, mario().position().x, 1e-3);
        // Asleep, Mario is placed at x 80.5 and z 0 for the bed at block (80, -60, 0) facing
        // south.
        assertEquals(0, mario().position().z, 1e-3);
        mc.player.stopSleeping();
        game.tick(1);
        assertEquals(201327108, mario().state.action);
    }

    @Test @Order(7)
    void rulesPullMarioOutOrForceHimIn() {
        // Within three ticks of the rule going off, the running Mario is removed and one chat
        // message says why.
        rule("allow_mario", false);
        game.tick(3);
        assertNull(LocalMario.active());
        assertEquals(1, count(mc.gui.chat, "message.retro64plus.not_allowed"));
        hold(Retro64PlusClient.TOGGLE_KEY, 1);
        assertNull(LocalMario.active());
        // Pressing the toggle while disallowed changes nothing and shows the refusal once on the
        // overlay.
        assertEquals(1, count(mc.gui.overlay, "message.retro64plus.not_allowed"));

        rule("allow_mario", true);
        // Forcing brings Mario back without a key press, and the toggle can no longer leave.
        rule("force_mario", true);
        game.tick(3);
        assertNotNull(LocalMario.active());
        hold(Retro64PlusClient.TOGGLE_KEY, 1);
        assertNotNull(LocalMario.active());
        assertEquals(1, count(mc.gui.overlay, "message.retro64plus.forced"));
        // The force is cleared so the later tests are free to leave the form.
        rule("force_mario", false);
        game.tick(2);
    }

    @Test @Order(8)
    void characterKeySkipsForbiddenOnesAndSaves() throws Exception {
        // Rules sent straight to the client, with allowed-character bits 0b101: the middle bit is
        // clear.
        Services.NETWORK.sendToPlayer(self, new Payloads.MarioRules(false, true, 0b101));
        game.tick(1);
        hold(Retro64PlusClient.CHARACTER_KEY, 1);
        // One press lands on "skin" and saves it to the client config file.
        assertEquals("skin", Retro64PlusConfig.client().character);
        assertTrue(Files.readString(dir.resolve("config/retro64plus-client.json5")).contains("\"skin\""));
        assertEquals(1, count(mc.gui.overlay, "message.retro64plus.character"));
        game.tick(2);
        // Two ticks later the tracker sees model 2 in the pose.
        assertEquals(2, lastSeen().update().orElseThrow().pose().model());
    }

    @Test @Order(9)
    void spectatorsAreNoMario() {
        // As a spectator the form ends by itself, and the toggle cannot start it again.
        self.setGameMode(GameType.SPECTATOR);
        game.tick(2);
        assertNull(LocalMario.active());
        hold(Retro64PlusClient.TOGGLE_KEY, 1);
        assertNull(LocalMario.active());
        game.stop();
    }
}
