package com.torrivio.retro64plus.neoforge;

import com.torrivio.retro64plus.client.Retro64PlusClient;
import com.torrivio.retro64plus.client.Retro64PlusConfigScreen;
import com.torrivio.retro64plus.neoforge.platform.NeoForgeClientEvents;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * NeoForge client entry point. Annotated {@code dist = CLIENT} so this only ever
 * loads on a real client (never on a dedicated server), making every client-only
 * reference safe. It registers the config-screen factory, attaches the platform
 * client-event bridges, then runs the shared client bootstrap.
 */
@Mod(value = "retro64plus", dist = Dist.CLIENT)
public final class Retro64PlusNeoForgeClient {

    public Retro64PlusNeoForgeClient(IEventBus modBus, ModContainer container) {
        // The factory is called with the screen that opened it, so the config screen can return to
        // that screen when closed.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (mod, parent) -> Retro64PlusConfigScreen.create(parent));

        NeoForgeClientEvents.attach(modBus);

        // This runs after attach, but client registrations made here still apply, because the
        // deferred lists are read only when the mod-bus events fire.
        Retro64PlusClient.init();
    }
}
