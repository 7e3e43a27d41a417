// Stand-in for Fabric API's net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;

public final class CreativeModeTabEvents {
    private static final Map<ResourceKey<CreativeModeTab>, Event<ModifyOutput>> BY_TAB = new ConcurrentHashMap<>();

    private CreativeModeTabEvents() {}

    /** One event per tab key, made on first use, so tabs that do not exist yet can be named. */
    public static Event<ModifyOutput> modifyOutputEvent(ResourceKey<CreativeModeTab> resourceKey) {
        return BY_TAB.computeIfAbsent(resourceKey, k ->
                new Event<>(listeners -> output -> listeners.forEach(l -> l.modifyOutput(output))));
    }

    @FunctionalInterface
    public interface ModifyOutput {
        void modifyOutput(FabricCreativeModeTabOutput output);
    }
}
