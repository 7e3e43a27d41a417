/*
 * Implements the platform-neutral client hooks with Fabric and vanilla registries: tick listeners,
 * key mappings, and entity and block-entity renderers. Each method forwards to a single
 * registration call, so shared code never touches Fabric types.
 */
package com.torrivio.retro64plus.fabric.platform;

import com.torrivio.retro64plus.client.ModBlockEntityRenderer;
import com.torrivio.retro64plus.platform.ClientEvents;

import java.util.function.Function;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Fabric {@link ClientEvents}. */
public final class FabricClientEvents implements ClientEvents {
    @Override
    public void onTickEnd(Runnable listener) {
        // Fabric's client argument is dropped, and the listener runs once at the end of every
        // client tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> listener.run());
    }

    @Override
    public void registerKeyMapping(KeyMapping key) {
        KeyMappingHelper.registerKeyMapping(key);
    }

    @Override
    public <T extends Entity> void registerEntityRenderer(
            Supplier<EntityType<T>> type, EntityRendererProvider<T> renderer) {
        // The supplier is resolved now, at registration time, so it must already yield the entity
        // type when this is called.
        EntityRendererRegistry.register(type.get(), renderer);
    }

    /**
     * This supplier is also resolved immediately. The factory itself runs only later, when vanilla
     * builds renderers from the provider.
     */
    @Override
    public <T extends BlockEntity> void registerBlockEntityRenderer(
            Supplier<BlockEntityType<T>> type,
            Function<BlockEntityRendererProvider.Context, ModBlockEntityRenderer<T>> renderer
    ) {
        // Adapts the platform-neutral renderer factory to vanilla's provider with a lambda.
        BlockEntityRenderers.register(type.get(), context -> renderer.apply(context));
    }
}
