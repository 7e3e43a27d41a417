package com.torrivio.retro64plus.fabric;

import com.torrivio.retro64plus.Retro64Plus;

import net.fabricmc.api.ModInitializer;

/** Fabric entry point: runs shared init. */
public final class Retro64PlusFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // Shared setup runs here, once, when Fabric starts the common initializers.
        Retro64Plus.init();
    }
}
