/*
 * Drives one client started by a loader through an ordered run of tests that share a single game.
 * Static fields hold the game, and Order fixes the sequence, because later tests rely on earlier
 * state: the ROM gate screen from the second test becomes the config screen's parent in the third,
 * and the fourth stops the game. Subclasses start the loader in a BeforeAll and supply
 * configScreen.
 */
package com.torrivio.retro64plus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.Blaze3D;
import com.torrivio.retro64plus.client.ClientCoins;
import com.torrivio.retro64plus.client.Retro64PlusClient;
import com.torrivio.retro64plus.client.RomSetupScreen;
import com.torrivio.retro64plus.coins.Coins;
import com.torrivio.retro64plus.enemies.Enemies;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.stars.Stars;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.ClientSide;
import standin.Game;

/** The client started by each loader: keys, renderers and receivers, the ROM gate and the config screen. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
abstract class ClientStart {
    /**
     * Static, so one temporary directory serves every test; the saved config file is read back
     * from under it.
     */
    @TempDir static Path dir;
    static Game game;
    static Minecraft mc;

    static void start(String loader) throws Exception {
        game = Game.start(loader, "client", dir);
        mc = Minecraft.getInstance();
    }

    /** The loader's way from its mods list to the mod's config screen. */
    abstract Screen configScreen(Screen parent);

    /** The ROM search runs on a worker: ticks until done, at most 5 seconds. */
    static void tickUntil(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // ok is assigned inside the condition so the final check's result survives the loop. Up to
        // 100 ticks, each followed by a 50 ms sleep, make the 5 seconds, and a condition already
        // true skips ticking.
        for (int i = 0; i < 100 && !(ok = done.getAsBoolean()); i++) {
            game.tick(1);
            Thread.sleep(50);
        }
        assertTrue(ok);
    }

    static boolean has(List<Component> lines, String key) {
        // Matches on the component's key rather than its shown text, so the check does not depend
        // on the language.
        return lines.stream().anyMatch(line -> line instanceof MutableComponent m && key.equals(m.getKey()));
    }

    @Test @Order(1)
    void startRegistersKeysRenderersAndReceivers() {
        assertTrue(mc.options.keyMappings.containsAll(List.of(Retro64PlusClient.TOGGLE_KEY, Retro64PlusClient.ACTION_KEY,
                Retro64PlusClient.CHARACTER_KEY)));
        // Set equality, so a renderer registered beyond these also fails the test.
        assertEquals(Set.of(Coins.COIN.get(), Stars.POWER_STAR.get(), Enemies.GOOMBA.get(), Enemies.BOBOMB.get(),
                Enemies.KOOPA.get(), Enemies.KOOPA_SHELL.get(), Enemies.CHAIN_CHOMP.get()), mc.gameRenderer.entityRenderers.keySet());
        assertEquals(Set.of(Enemies.CHOMP_POST_ENTITY.get()), mc.gameRenderer.blockEntityRenderers.keySet());
        // Sends a coin count through the platform network helper, then ticks once so the client
        // receiver stores it.
        Services.NETWORK.sendToPlayer(mc.getConnection().serverPlayer, new Payloads.CoinCount(7));
        game.tick(1);
        assertEquals(7, ClientCoins.coins());
    }

    @Test @Order(2)
    void romGateWithNoRomOffersTheImportAndKeepsEscape() throws Exception {
        assertInstanceOf(RomSetupScreen.class, mc.gui.screen());
        // Retried over ticks because the button may be missing until the worker's ROM search
        // finishes.
        tickUntil(() -> ClientSide.click(mc, "screen.retro64plus.rom_setup.open_folder"));
        // Blaze3D.OPENED collects each folder the game asked to open; exactly the mod directory is
        // expected.
        assertEquals(List.of(Retro64PlusClient.modDir()), Blaze3D.OPENED);
        mc.keyPress(KeyEvent.ESCAPE, true);
        assertInstanceOf(RomSetupScreen.class, mc.gui.screen());
    }

    @Test @Order(3)
    void configScreenSavesAChangedOption() throws Exception {
        Screen gate = mc.gui.screen();
        mc.gui.setScreen(configScreen(gate));
        // The option is found by its translated label, as the screen shows it.
        assertTrue(ClientSide.click(mc, Component.translatable("retro64plus.configuration.power_meter_always_shown").getString()));
        assertTrue(ClientSide.click(mc, "yacl.gui.save"));
        assertTrue(Files.readString(dir.resolve("config/retro64plus-client.json5")).contains("\"powerMeterAlwaysShown\": true"));
        assertTrue(ClientSide.click(mc, "gui.done"));
        // Done must return to the very gate instance passed in as parent.
        assertSame(gate, mc.gui.screen());
    }

    @Test @Order(4)
    void toggleKeyWithNoRomSaysSo() throws Exception {
        mc.gui.setScreen(null);
        int key = Retro64PlusClient.TOGGLE_KEY.getDefaultKey().getValue();
        mc.keyPress(key, true);
        mc.keyPress(key, false);
        tickUntil(() -> has(mc.gui.chat, "message.retro64plus.no_rom"));
        assertTrue(has(mc.gui.overlay, "message.retro64plus.loading"));
        // Stops the shared game, so this test has to stay last in the order.
        game.stop();
    }
}
