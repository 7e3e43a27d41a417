/*
 * Declares the client-side hooks each loader must supply: a task run at the end of a tick, key
 * mapping registration, and renderer factories for entity and block-entity types. Types are passed
 * as Suppliers of the registered type rather than as resolved values.
 */
package com.torrivio.retro64plus.platform;

import com.torrivio.retro64plus.client.ModBlockEntityRenderer;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Client-only registrations: rendering, input and tick hooks. Each loader implements its
 *  own. */
public interface ClientEvents {

    /**
     * Registers a task for the loader to run from its end-of-tick hook.
     */
    void onTickEnd(Runnable task);

    /**
     * Adds a key mapping through the loader's own registration path.
     */
    void registerKeyMapping(KeyMapping mapping);

    <T extends Entity> void registerEntityRenderer(
            Supplier<EntityType<T>> type, EntityRendererProvider<T> renderer);

    <T extends BlockEntity> void registerBlockEntityRenderer(
            Supplier<BlockEntityType<T>> type,
            Function<BlockEntityRendererProvider.Context, ModBlockEntityRenderer<T>> renderer);
}
