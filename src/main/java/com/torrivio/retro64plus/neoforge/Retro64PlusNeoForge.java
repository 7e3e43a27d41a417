/*
 * Mod entry point on NeoForge: the constructor runs shared initialization first, then gives the
 * mod event bus to the network and platform helpers so the listeners they hold get wired.
 */
package com.torrivio.retro64plus.neoforge;

import com.torrivio.retro64plus.Retro64Plus;
import com.torrivio.retro64plus.neoforge.platform.NeoForgeNetworkHelper;
import com.torrivio.retro64plus.neoforge.platform.NeoForgePlatformHelper;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

/** NeoForge entry point. */
@Mod("retro64plus")
public final class Retro64PlusNeoForge {

    public Retro64PlusNeoForge(IEventBus modBus, ModContainer container) {
        Retro64Plus.init();

        NeoForgeNetworkHelper.attach(modBus);
        NeoForgePlatformHelper.attach(modBus);
    }
}
