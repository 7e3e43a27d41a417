package com.torrivio.retro64plus.neoforge.platform;

import com.torrivio.retro64plus.client.ModBlockEntityRenderer;
import com.torrivio.retro64plus.platform.ClientEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The NeoForge {@link ClientEvents} implementation. {@code onTickEnd} delegates to a
 * NeoForge client tick event; the key-mapping and renderer registrations are deferred
 * into the mod-bus {@code RegisterKeyMappingsEvent} / {@code EntityRenderersEvent}
 * lists, so this initializes nothing at construction.
 */
public final class NeoForgeClientEvents implements ClientEvents {

    /**
     * These lists are static and shared by every instance. An entry added after its mod-bus event
     * has fired is never registered.
     */
    private static final List<KeyMapping> KEYS = new ArrayList<>();
    private static final List<Consumer<EntityRenderersEvent.RegisterRenderers>> RENDERERS = new ArrayList<>();

    /** Wires the deferred mod-bus registrations onto the event bus. */
    public static void attach(IEventBus modBus) {
        // Call this once. Each call adds another listener, so a second call would register every
        // key and renderer twice.
        modBus.addListener((RegisterKeyMappingsEvent event) -> KEYS.forEach(event::register));
        modBus.addListener((EntityRenderersEvent.RegisterRenderers event) ->
                RENDERERS.forEach(r -> r.accept(event)));
    }

    @Override
    public void onTickEnd(Runnable listener) {
        // The event itself is unused — the tick is the signal.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> listener.run());
    }

    @Override
    public void registerKeyMapping(KeyMapping key) {
        KEYS.add(key);
    }

    @Override
    public <T extends Entity> void registerEntityRenderer(Supplier<EntityType<T>> type,
                                                          EntityRendererProvider<T> renderer) {
        // type.get() is deferred until the event fires, so the supplier is not resolved before the
        // entity type exists.
        RENDERERS.add(event -> event.registerEntityRenderer(type.get(), renderer));
    }

    @Override
    public <T extends BlockEntity> void registerBlockEntityRenderer(Supplier<BlockEntityType<T>> type,
                                                                    Function<BlockEntityRendererProvider.Context, ModBlockEntityRenderer<T>> renderer) {
        // This adapts the plain Function to the provider interface the event expects.
        RENDERERS.add(event -> event.registerBlockEntityRenderer(type.get(), context -> renderer.apply(context)));
    }
}
