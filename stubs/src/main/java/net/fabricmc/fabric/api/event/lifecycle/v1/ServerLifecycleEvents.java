// Stand-in for Fabric API's net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/**
 * Only the starting event; Fabric also has started, stopping and stopped events.
 */
public final class ServerLifecycleEvents {
    public static final Event<ServerStarting> SERVER_STARTING =
            new Event<>(listeners -> server -> listeners.forEach(l -> l.onServerStarting(server)));

    private ServerLifecycleEvents() {}

    @FunctionalInterface
    public interface ServerStarting {
        void onServerStarting(MinecraftServer server);
    }
}
