/*
 * Runs one client game, started once and shared through the static fields, through ordered tests
 * of Mario's sound, power meter, controller handling, other players shown as Mario, model drawing,
 * and health and death. The order matters. Test 1 loads the library from the made ROM and presses
 * the toggle key, and every later test relies on the local Mario staying active. Client settings
 * changed in one test are live for the next unless a test sets them back. Test 6 replaces the
 * player on respawn and points `self` at the new server player.
 */
package com.torrivio.retro64plus.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mrcrayfish.controllable.Controllable;
import com.torrivio.retro64plus.MarioHooks;
import com.torrivio.retro64plus.caps.MarioCap;
import com.torrivio.retro64plus.config.ClientSettings;
import com.torrivio.retro64plus.config.MarioMusic;
import com.torrivio.retro64plus.config.PowerMeterPosition;
import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.enemies.Enemies;
import com.torrivio.retro64plus.net.MarioUpdate;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.server.MarioHealthTest;
import com.torrivio.retro64plus.server.ServerCaps;
import com.torrivio.retro64plus.sm64.LibSM64;
import com.torrivio.retro64plus.sm64.Rom;
import com.torrivio.retro64plus.sm64.lib.Libsm64;

import dev.isxander.controlify.controller.input.ControllerState;
import dev.isxander.controlify.controller.input.InputComponent;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC10;

import standin.ClientSide;
import standin.Connection;
import standin.Game;

/** Mario on the client: sound, power meter, controller, other players as Mario, drawing, health and death. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FabricMarioPresenceClientTest {
    /**
     * Shared by every test, because the field is static: the game's own directory, and the folder
     * the made ROM is named in.
     */
    @TempDir static Path dir;
    static Game game;
    static Minecraft mc;
    static ServerPlayer self;
    /**
     * Sound id sent from the server, both alone in `Sm64Sound` and inside a remote Mario's update;
     * the tests only compare it and never read its parts.
     */
    static final int COIN_SOUND = 940671105;

    @BeforeAll
    static void start() throws Exception {
        // `self` is the server-side player behind the client's `mc.player`. Server calls on it
        // reach the client only after `game.tick`.
        game = Game.start("fabric", "client", dir);
        mc = Minecraft.getInstance();
        self = mc.getConnection().serverPlayer;
        // Clears whatever screen the game opened with, so the tests start in the world.
        mc.gui.setScreen(null);
    }

    /** Made bytes behind the ROM gate, with a blank segment 3 where RomHud finds the meter's art. */
    static Rom.Loaded rom() {
        // `words` is one int per 32 output bytes, rounded up: 0x293E0 is 168928 bytes, and (168928
        // + 31) / 32 = 5279 ints.
        int size = 0x293E0, words = (size + 31) / 32;
        // Room for everything up to the segment's offset, a 16-byte header, the layout words and
        // `size` data bytes. A fresh buffer is zeroed, so the data area stays all zero.
        ByteBuffer rom = ByteBuffer.allocate(0x201410 + 16 + 4 * words + size).position(0x201410);
        // MIO0 header: magic, decompressed size, then both the compressed and the uncompressed
        // offsets set just past the layout words. With every layout bit set below, each output
        // byte is copied raw from that zeroed area.
        rom.put("MIO0".getBytes()).putInt(size).putInt(16 + 4 * words).putInt(16 + 4 * words);
        for (int i = 0; i < words; i++) rom.putInt(-1);
        // `array()` returns the whole backing array, so the buffer's position has no effect on the
        // bytes handed over.
        return new Rom.Loaded(dir.resolve("made.z64"), rom.array());
    }

    /**
     * A down and an up before one tick, so the key mapping sees one click during that tick.
     */
    static void press(int key) {
        mc.keyPress(key, true);
        mc.keyPress(key, false);
        game.tick(1);
    }

    /**
     * Filters the last GUI frame by a substring of the texture path. Draws with no texture, such
     * as text, are skipped.
     */
    static List<Drawn> drawn(String texture) {
        return mc.gameRenderer.lastGui.drawn.stream().filter(d -> d.texture() != null && d.texture().getPath().contains(texture)).toList();
    }

    @Test @Order(1)
    void soundGoesThroughTheGameSourceWithVanillaFallbacksWithoutIt() throws Exception {
        // No SM64 audio yet: the coin sound from the server plays vanilla's stand-in.
        Services.NETWORK.sendToPlayer(self, new Payloads.Sm64Sound(1, 2, 3, COIN_SOUND));
        // One tick delivers the payload before the assert.
        game.tick(1);
        assertEquals(SoundEvents.EXPERIENCE_ORB_PICKUP, mc.level.localSounds.getLast().sound());

        Retro64PlusClient.start(rom());
        while (LibSM64.status() == LibSM64.Status.LOADING) Thread.sleep(10);
        Retro64PlusConfig.client().music = MarioMusic.DIRE_DIRE_DOCKS;
        mc.options.setSoundSourceVolume(SoundSource.MASTER, 0.5F);
        // Master and players are both at 0.5, so the gain checked below is 0.5 × 0.5 = 0.25.
        mc.options.setSoundSourceVolume(SoundSource.PLAYERS, 0.5F);
        // Turns Mario on. Every later test depends on this.
        press(Retro64PlusClient.TOGGLE_KEY.getDefaultKey().getValue());
        assertTrue(LocalMario.isActive());
        game.tick(10);
        String audio = MarioAudio.debugState();
        assertTrue(audio.contains(" playing,") && audio.endsWith("gain 0.25"), audio);
        assertEquals(MarioMusic.DIRE_DIRE_DOCKS.sequence, LibSM64.lib().sm64_get_current_background_music());

        // With SM64 audio the server's sound plays there, not through vanilla; a cap brings its song.
        int fallbacks = mc.level.localSounds.size();
        Services.NETWORK.sendToPlayer(self, new Payloads.Sm64Sound(1, 2, 3, COIN_SOUND));
        ServerCaps.start(self, MarioCap.WING);
        game.tick(2);
        assertEquals(fallbacks, mc.level.localSounds.size());
        assertEquals(MarioCap.WING.music, LibSM64.lib().sm64_get_current_background_music());
        // The cap is cleared so that later tests start bareheaded.
        ServerCaps.clear(self);
        game.tick(1);

        // The sound engine restarts and the world is left before a tick sees it: the new context's sources are the game's.
        long old = ALC10.alcGetCurrentContext();
        // A second context on the same device is made current, and a source is generated in it.
        // The tick then runs with no level. The assert checks that the source, which `MarioAudio`
        // never made, still exists afterwards.
        long fresh = ALC10.alcCreateContext(ALC10.alcGetContextsDevice(old), (IntBuffer) null);
        ALC10.alcMakeContextCurrent(fresh);
        int own = AL10.alGenSources();
        var level = mc.level;
        mc.level = null;
        MarioAudio.tick();
        // The level is put back so that later ticks have a world. The old context is restored and
        // the new one destroyed.
        mc.level = level;
        assertTrue(AL10.alIsSource(own));
        ALC10.alcMakeContextCurrent(old);
        ALC10.alcDestroyContext(fresh);
    }

    @Test @Order(2)
    void powerMeterReplacesTheHeartsAndSlides() {
        // A few ticks let the meter draw at least once.
        game.tick(5);
        assertTrue(drawn("hud/heart").isEmpty());
        // At the top, centred: the left half's corner 20 left of the middle.
        List<Drawn> meter = drawn("power_meter");
        assertEquals(3, meter.size());
        // 20 left of the middle puts the middle at 213.5.
        assertEquals(193.5F, meter.getFirst().x());
        assertEquals(3F, meter.getFirst().y());
        // Full for a while: it slides away; hurt, it slides back with the frame for six segments.
        game.tick(40);
        assertTrue(drawn("power_meter").isEmpty() && drawn("hud/heart").isEmpty());
        // Six damage from 20 leaves 14 health. The first float, 0.75, is six eighths.
        self.hurtServer(self.level(), self.damageSources().generic(), 6);
        game.tick(5);
        assertEquals(0.75F, ((float[]) drawn("power_meter").getLast().subject())[0]);
        assertEquals(0.5F, ((float[]) drawn("power_meter").getLast().subject())[1]);

        // Beside the hotbar, always shown at full health; absorption as a count.
        ClientSettings settings = Retro64PlusConfig.client();
        // These fields are read live on the next ticks. The always-shown flag and the absorption
        // are set back at the end; the hotbar position is left as it is.
        settings.powerMeterPosition = PowerMeterPosition.HOTBAR;
        settings.powerMeterAlwaysShown = true;
        self.setHealth(20);
        // Four absorption points are drawn as the text ×2.
        self.setAbsorptionAmount(4);
        game.tick(40);
        assertEquals(79.5F, drawn("power_meter").getFirst().x());
        assertEquals(199F, drawn("power_meter").getFirst().y());
        assertTrue(mc.gameRenderer.lastGui.drawn.stream().anyMatch(d -> "×2".equals(d.text())));
        settings.powerMeterAlwaysShown = false;
        self.setAbsorptionAmount(0);
    }

    @Test @Order(3)
    void controllerWithoutGamepadLeavesTheKeysAndQuietsTheControllerMods() throws Exception {
        // No gamepad: zeros, and the forward key walks Mario.
        Vec3 from = mc.player.position();
        // The key is held for 15 ticks. With no gamepad, both stick values stay at zero and the
        // keys alone move Mario.
        mc.keyPress(mc.options.keyUp.getDefaultKey().getValue(), true);
        game.tick(15);
        mc.keyPress(mc.options.keyUp.getDefaultKey().getValue(), false);
        assertEquals(0F, ControllerInput.stickForward + ControllerInput.stickRight);
        assertTrue(mc.player.position().distanceTo(from) > 1, mc.player.position() + " from " + from);

        // The deadzone is cut off and the rest rescaled to reach 1.
        var deadzone = ControllerInput.class.getDeclaredMethod("deadzone", float.class, float.class, float.class);
        deadzone.setAccessible(true);
        // 0.15 lies inside the 0.2 deadzone, so it gives 0. 0.6 gives (0.6 − 0.2) / (1 − 0.2) =
        // 0.5, and a full 1 stays 1.
        assertEquals(0F, ((float[]) deadzone.invoke(null, 0.15F, 0F, 0.2F))[0]);
        assertEquals(0.5F, ((float[]) deadzone.invoke(null, 0F, 0.6F, 0.2F))[1], 1e-6);
        assertEquals(1F, ((float[]) deadzone.invoke(null, 1F, 0F, 0.2F))[0], 1e-6);

        // While Mario: Controlify gets its empty state, Controllable shows no controller.
        InputComponent input = new InputComponent();
        // A real state is pushed, yet the assert expects the shared empty one, because Mario is
        // active.
        input.pushState(new ControllerState());
        assertSame(ControllerState.EMPTY, input.stateNow());
        var controller = Controllable.class.getDeclaredField("controller");
        controller.setAccessible(true);
        // A dummy object in Controllable's static field shows that `getController` still returns
        // null. The field is cleared afterwards.
        controller.set(null, new Object());
        assertNull(Controllable.getController());
        controller.set(null, null);
    }

    @Test @Order(4)
    void anotherPlayersMarioIsAPuppetUntilHeLeaves() throws Exception {
        ServerPlayer luigi = game.joinPlayer("Luigi");
        game.tick(1);
        // State 0 from the server health tests makes the server treat Luigi as Mario. Two ticks
        // let the client build his puppet.
        Connection.of(luigi).sendToServer(MarioHealthTest.state(0));
        game.tick(2);
        Player twin = (Player) mc.level.getEntity(luigi.getId());
        assertNotNull(RemoteMarios.puppet(twin));
        // 0.5 wide as Mario, against the 0.6 asserted once he stops.
        assertEquals(0.5F, twin.getBbWidth());
        // Only the Mario texture is drawn opaque; Luigi's own skin is not.
        assertEquals(List.of("dynamic/mario"), drawnWith(false));

        // Its sounds play from a source moved to it first (calls watched): at its distance from the
        // camera in SM64 units, 110 a block stretched 4 times.
        var field = LibSM64.class.getDeclaredField("lib");
        field.setAccessible(true);
        Libsm64 lib = LibSM64.lib();
        Map<Integer, Vec3> moved = new HashMap<>();
        Map<Integer, Double> off = new HashMap<>();
        field.set(null, Proxy.newProxyInstance(Libsm64.class.getClassLoader(), new Class<?>[] {Libsm64.class}, (p, m, a) -> {
            if (m.getName().equals("sm64_sound_source_move")) moved.put((Integer) a[0], new Vec3((Float) a[1], (Float) a[2], (Float) a[3]));
            if (m.getName().equals("sm64_sound_source_play")) off.put((Integer) a[1],
                    moved.get(a[0]).length() / 440 - twin.position().distanceTo(mc.gameRenderer.mainCamera().position()));
            return m.invoke(lib, a);
        }));
        // The pose is reused from state 0, so only the coin sound is new in this update.
        var pose = MarioHealthTest.state(0).update().get().pose();
        Connection.of(luigi).sendToServer(new Payloads.MarioState(Optional.of(new MarioUpdate(pose, List.of(COIN_SOUND)))));
        game.tick(2);
        // The real library is restored before the assert, so a failure cannot leave the proxy in
        // place.
        field.set(null, lib);
        assertEquals(0, off.get(COIN_SOUND), 1e-4);

        // An empty update means he is no longer Mario: the puppet goes, the width returns and his
        // Steve skin is drawn again.
        Connection.of(luigi).sendToServer(new Payloads.MarioState(Optional.empty()));
        game.tick(2);
        assertNull(RemoteMarios.puppet(twin));
        assertEquals(0.6F, twin.getBbWidth());
        assertTrue(drawnWith(false).contains("textures/entity/player/wide/steve.png"));

        Connection.of(luigi).sendToServer(MarioHealthTest.state(0));
        game.tick(2);
        assertNotNull(RemoteMarios.puppet(twin));
        // Leaving while still Mario must also drop the puppet.
        game.leave(luigi);
        game.tick(2);
        assertNull(RemoteMarios.puppet(twin));
    }

    /** What the last frame drew with, by texture path. */
    static List<String> drawnWith(boolean translucent) {
        // Texture paths of the last frame's submitted geometry with the given translucency,
        // without repeats and in order of first submission.
        return mc.gameRenderer.lastFrame.submitted.stream().filter(g -> g.type().translucent() == translucent)
                .map(g -> g.type().texture().getPath()).distinct().toList();
    }

    @Test @Order(5)
    void marioIsDrawnInPlaceOfThePlayerModel() {
        ClientSettings settings = Retro64PlusConfig.client();
        game.tick(2);
        // Relies on Mario still being active from test 1.
        assertEquals(List.of("dynamic/mario"), drawnWith(false));
        settings.character = "luigi";
        game.tick(2);
        assertEquals(List.of("dynamic/luigi"), drawnWith(false));
        // "skin": the player's own skin on Mario's body.
        settings.character = "skin";
        game.tick(2);
        // The skin choice draws with a translucent render type, which is why `true` is passed
        // here.
        assertEquals(List.of(mc.player.getSkin().body().texturePath().getPath()), drawnWith(true));
        settings.character = "mario";
        // Under the vanish cap he is translucent.
        ServerCaps.start(self, MarioCap.VANISH);
        game.tick(3);
        assertEquals(List.of("dynamic/mario"), drawnWith(true));
        ServerCaps.clear(self);
        game.tick(3);
        // In the inventory preview (the level's player out of view), with the body's turn undone.
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.gui.setScreen(new InventoryScreen(mc.player));
        game.tick(1);
        assertEquals(List.of("dynamic/mario"), drawnWith(false));
        var ahead = mc.gameRenderer.lastFrame.submitted.getFirst().vertices().getFirst();
        mc.player.yBodyRot += 90;
        game.tick(1);
        var turned = mc.gameRenderer.lastFrame.submitted.getFirst().vertices().getFirst();
        // A quarter turn of the body moves the first vertex from x, z to −z, x: an ahead vertex at
        // x 1, z 2 turns to x −2, z 1.
        assertEquals(-ahead.z, turned.x, 1e-5);
        assertEquals(ahead.x, turned.z, 1e-5);
        mc.gui.setScreen(null);
        // The camera goes back to third person for the last test.
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
    }

    @Test @Order(6)
    void healthKnocksBackOnlyOnHitsAndHoldsTheDeathScreenTillRespawn() {
        LocalMario local = LocalMario.active();
        // Knockbacks counted before the lava, so later asserts compare against this value.
        int knockbacks = local.knockbacks;
        // Lava the engine takes (three wedges) is applied by the server as lava: no knockback.
        self.setHealth(20);
        BlockPos under = mc.player.blockPosition().below();
        // Flag 3 updates neighbours and sends the change to clients. The block is set back to
        // grass after ten ticks.
        self.level().setBlock(under, Blocks.LAVA.defaultBlockState(), 3);
        game.tick(10);
        self.level().setBlock(under, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        // 20 − 12.5 = 7.5 lost, which is three wedges of 2.5 each.
        assertEquals(12.5F, self.getHealth());
        assertTrue(self.level().entityEvents.getLast().damage().is(DamageTypes.LAVA));
        // Thirty more ticks show that no knockback arrives late.
        game.tick(30);
        assertEquals(knockbacks, local.knockbacks);
        // A mob's hit knocks him back.
        self.hurtServer(self.level(), self.damageSources().mobAttack(Enemies.GOOMBA.get().create(self.level(), EntitySpawnReason.LOAD)), 2);
        game.tick(1);
        assertEquals(knockbacks + 1, local.knockbacks);

        // Dying: the death screen waits 50 ticks.
        self.hurtServer(self.level(), self.damageSources().generic(), 100);
        game.tick(45);
        assertNull(mc.gui.screen());
        game.tick(5);
        assertInstanceOf(DeathScreen.class, mc.gui.screen());

        // Respawned: Mario goes on with the new player, who walks and is Mario-sized on the server.
        Player dead = mc.player;
        assertTrue(ClientSide.click(mc, "deathScreen.respawn"));
        game.tick(1);
        assertNull(mc.gui.screen());
        assertNotSame(dead, mc.player);
        // The old server player is replaced on respawn, so `self` must be read again.
        self = mc.getConnection().serverPlayer;
        assertTrue(self.isAlive() && MarioHooks.isLocalMario(mc.player));
        Vec3 from = mc.player.position();
        mc.options.keyUp.setDown(true);
        game.tick(15);
        mc.options.keyUp.setDown(false);
        assertTrue(mc.player.position().distanceTo(from) > 1, mc.player.position() + " from " + from);
        // The server's copy of the new player is also Mario-sized.
        assertEquals(0.5F, self.getBbWidth());
    }
}
