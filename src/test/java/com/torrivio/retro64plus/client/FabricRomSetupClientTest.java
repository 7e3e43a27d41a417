/*
 * Drives the ROM setup screen that a game without a ROM opens with. Tests run in order on one
 * shared game: the plain screen and Check Again, refused imports, the folder and Quit buttons, the
 * dev gates, the forced-Mario search, and a load that fails. Each click on Quit stops the game;
 * `assertStopped` then sets the private running flag back so the next step can go on. The last
 * test stops the game for good.
 */
package com.torrivio.retro64plus.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrivio.retro64plus.sm64.LibSM64;
import com.torrivio.retro64plus.sm64.Rom;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.ClientSide;

/** Step 7: the ROM setup screen with no ROM, its imports, its dev gates, the forced search and a failed start. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FabricRomSetupClientTest extends ClientGame {
    @BeforeAll
    static void startClient() throws Exception {
        start();
    }

    /** Whether the last frame drew the message with this key. */
    static boolean shows(String key) {
        // Every text draw of the last frame is joined with spaces, and the translated message is
        // matched as a substring.
        String drawn = String.join(" ", mc.gameRenderer.lastGui.drawn.stream()
                .filter(d -> d.kind() == GuiGraphicsExtractor.Kind.TEXT).map(d -> d.text()).toList());
        return drawn.contains(Component.translatable(key).getString());
    }

    /** A file handed to the screen's import, as FilePicker hands the chosen one. */
    static void importRom(Path file, String refusal) throws Exception {
        // The private import is called on the current screen. The wait ends when the refusal shows
        // and the usual four buttons are back.
        var method = RomSetupScreen.class.getDeclaredMethod("importRom", Path.class);
        method.setAccessible(true);
        method.invoke(mc.gui.screen(), file);
        tickUntil(() -> shows(refusal) && buttons().size() == 4);
    }

    /** The game was stopped; started again for the next check. */
    static void assertStopped() throws Exception {
        assertFalse(mc.isRunning());
        // Quit cleared the private `running` flag; setting it back lets later ticks run.
        var running = Minecraft.class.getDeclaredField("running");
        running.setAccessible(true);
        running.set(mc, true);
    }

    @Test @Order(1)
    void withNoRomTheScreenOffersItsChoicesAndCheckAgainSaysNotFound() throws Exception {
        // Waits for the screen to build its four buttons before comparing them in order.
        tickUntil(() -> buttons().size() == 4);
        assertEquals(List.of("screen.retro64plus.rom_setup.choose", "screen.retro64plus.rom_setup.open_folder",
                "screen.retro64plus.rom_setup.check_again", "menu.quit"), buttons());
        assertFalse(shows("screen.retro64plus.rom_setup.not_found"));
        ClientSide.click(mc, "screen.retro64plus.rom_setup.check_again");
        tickUntil(() -> shows("screen.retro64plus.rom_setup.not_found") && buttons().size() == 4);
    }

    @Test @Order(2)
    void importTellsWhyAFileIsRefused() throws Exception {
        // Sixty-four zero bytes are not an N64 image.
        importRom(Files.write(dir.resolve("notes.z64"), new byte[64]), "screen.retro64plus.rom_setup.not_n64_rom");
        // A big-endian N64 image of the right size, but not the ROM the mod supports.
        byte[] other = new byte[Rom.SIZE];
        // `ByteBuffer` writes big-endian by default. Only the first int is set; the rest stays
        // zero.
        ByteBuffer.wrap(other).putInt(0x80371240);
        importRom(Files.write(dir.resolve("other.z64"), other), "screen.retro64plus.rom_setup.wrong_rom");
        // Never written, so reading it fails.
        importRom(dir.resolve("gone.z64"), "screen.retro64plus.rom_setup.read_error");
    }

    @Test @Order(3)
    void openFolderMakesTheModFolderAndQuitStopsTheGame() throws Exception {
        // The mod folder does not exist until Open Folder makes it.
        assertFalse(Files.exists(Retro64PlusClient.modDir()));
        ClientSide.click(mc, "screen.retro64plus.rom_setup.open_folder");
        assertTrue(Files.isDirectory(Retro64PlusClient.modDir()));
        ClientSide.click(mc, "menu.quit");
        assertStopped();
    }

    @Test @Order(4)
    void devGatesTakeTheirScreenshotAndStop() throws Exception {
        // In the development environment, each fresh screen reads the gate file's name. Within 110
        // ticks it takes that gate's screenshot and stops the game: the unsupported gate shows 1
        // button and the no-ROM gate shows 4.
        FabricLoader.getInstance().setDevelopmentEnvironment(true);
        Path gate = Files.createDirectories(dir.resolve("retro64plus_dev")).resolve("gate");
        for (String name : List.of("unsupported", "norom")) {
            Files.writeString(gate, name);
            mc.gui.setScreen(new RomSetupScreen(() -> {}));
            game.tick(110);
            assertEquals(name.equals("norom") ? 4 : 1, buttons().size());
            assertTrue(Files.isRegularFile(dir.resolve("screenshots/retro64plus_gate_" + name + ".png")));
            assertStopped();
        }
        // Deleted so that later screens take no gate.
        Files.delete(gate);
    }

    @Test @Order(5)
    void forcedRuleSearchesForTheRomOncePerWorld() throws Exception {
        mc.gui.setScreen(null);
        rule("force_mario", true);
        // With no ROM, the forced rule reports the missing ROM once. It is still once after 20
        // more ticks, and the loading message appears once.
        tickUntil(() -> count(mc.gui.chat, "message.retro64plus.no_rom") == 1);
        game.tick(20);
        assertEquals(1, count(mc.gui.chat, "message.retro64plus.no_rom"));
        assertEquals(1, count(mc.gui.overlay, "message.retro64plus.loading"));
        rule("force_mario", false);
    }

    @Test @Order(6)
    void aFailedStartIsToldOnTheScreenInChatAndOnToggle() throws Exception {
        // The natives folder can't be made under a regular file.
        Files.writeString(Retro64PlusClient.modDir().resolve("natives"), "x");
        Retro64PlusClient.start(new Rom.Loaded(dir.resolve("made.z64"), new byte[64]));
        int[] next = {0};
        mc.gui.setScreen(new RomSetupScreen(() -> next[0]++));
        // Failed, the screen offers only Continue and Quit. Continue runs the callback once.
        tickUntil(() -> LibSM64.status() == LibSM64.Status.FAILED && buttons().size() == 2);
        assertEquals(List.of("screen.retro64plus.rom_setup.continue", "menu.quit"), buttons());
        game.tick(1);
        assertEquals(1, count(mc.gui.chat, "message.retro64plus.load_failed"));
        ClientSide.click(mc, "screen.retro64plus.rom_setup.continue");
        game.tick(2);
        assertEquals(1, next[0]);

        mc.gui.setScreen(null);
        mc.keyPress(Retro64PlusClient.TOGGLE_KEY.getDefaultKey().getValue(), true);
        game.tick(1);
        // A toggle press while failed reports the failure again, which makes two.
        assertEquals(2, count(mc.gui.chat, "message.retro64plus.load_failed"));
        game.stop();
    }
}
