/*
 * Starts a server with a loader and reads the Wing Cap's name and tooltip, which must come out as
 * English text; subclasses choose a different loader.
 */
package com.torrivio.retro64plus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrivio.retro64plus.caps.MarioCap;
import com.torrivio.retro64plus.caps.Retro64PlusItems;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/** The cap's name and tooltip read in English after the loader's start (the NeoForge run: the subclass). */
class TranslationsTest {
    /**
     * A fresh folder for each test instance, so each loader run starts with no files.
     */
    @TempDir
    Path gameDir;

    /**
     * The hook that a subclass overrides to pick the loader; Fabric is used unless overridden.
     */
    String loader() {
        return "fabric";
    }

    @Test
    void capTextIsEnglish() throws Exception {
        Game game = Game.start(loader(), "server", gameDir);
        Item cap = Retro64PlusItems.CAPS.get(MarioCap.WING).get();
        ItemStack stack = new ItemStack(cap);
        List<Component> tooltip = new ArrayList<>();
        // The null arguments are passed straight through, and the tooltip lines are collected into
        // the list in the order they are added.
        cap.appendHoverText(stack, null, null, tooltip::add, null);

        assertEquals("Wing Cap", cap.getName(stack).getString());
        assertEquals("Lets Mario fly", tooltip.get(0).getString());
        // The duration is matched as any run of digits, since the number of seconds comes from
        // elsewhere and may change.
        assertTrue(tooltip.get(1).getString().matches("Lasts \\d+ s"), tooltip.get(1).getString());
        game.stop();
    }
}
