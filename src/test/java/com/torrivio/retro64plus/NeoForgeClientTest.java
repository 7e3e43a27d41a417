/*
 * Runs the shared client tests under NeoForge, building the config screen from the factory the mod
 * container registers.
 */
package com.torrivio.retro64plus;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.BeforeAll;

class NeoForgeClientTest extends ClientStart {
    @BeforeAll
    static void startNeoForge() throws Exception {
        start("neoforge");
    }

    @Override
    Screen configScreen(Screen parent) {
        var container = ModList.get().getModContainerById(Retro64Plus.MOD_ID).orElseThrow();
        // Either orElseThrow fails the run if the mod or its config screen factory is missing.
        return container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, parent);
    }
}
