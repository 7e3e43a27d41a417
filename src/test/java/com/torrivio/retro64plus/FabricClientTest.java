/*
 * Runs the shared client tests under Fabric, reaching the config screen through Mod Menu's lookup
 * by mod id.
 */
package com.torrivio.retro64plus;

import com.terraformersmc.modmenu.ModMenu;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.BeforeAll;

class FabricClientTest extends ClientStart {
    @BeforeAll
    static void startFabric() throws Exception {
        start("fabric");
    }

    @Override
    Screen configScreen(Screen parent) {
        return ModMenu.getConfigScreen(Retro64Plus.MOD_ID, parent);
    }
}
