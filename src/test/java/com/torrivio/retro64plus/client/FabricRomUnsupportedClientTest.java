package com.torrivio.retro64plus.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.network.chat.MutableComponent;

import org.junit.jupiter.api.Test;

/** Step 7: on a system with no bundled libsm64 the setup screen offers only Quit and the toggle says why. */
class FabricRomUnsupportedClientTest extends ClientGame {
    @Test
    void anUnsupportedSystemIsToldOnTheScreenAndOnToggle() throws Exception {
        // LWJGL (the sound device) reads the system first; only libsm64's lookup sees another one.
        Class.forName("org.lwjgl.system.Library");
        String arch = System.getProperty("os.arch");
        System.setProperty("os.arch", "none");
        try {
            start();
        } finally {
            System.setProperty("os.arch", arch);
        }
        game.tick(1);
        assertEquals(List.of("menu.quit"), buttons());
        mc.gui.setScreen(null);
        mc.keyPress(Retro64PlusClient.TOGGLE_KEY.getDefaultKey().getValue(), true);
        game.tick(1);
        assertTrue(mc.gui.chat.getLast() instanceof MutableComponent m && m.getKey().equals("message.retro64plus.unsupported_system"));
        game.stop();
    }
}
