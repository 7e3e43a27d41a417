/*
 * Adapts entity rendering to the same draw-through-Draw pattern. extractRenderState stores the
 * entity and partial tick on the State. submit then passes them, with the extracted light, to
 * draw, records into RecordingBuffers and submits those buffers before the base renderer's own
 * submit runs.
 */
package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Base for entity renderers that draw through {@link Draw}. The entity is kept in the render
 * state, and its draw calls are recorded and submitted to the node collector.
 */
public abstract class ModEntityRenderer<T extends Entity> extends EntityRenderer<T, ModEntityRenderer.State<T>> {

    public static final class State<T extends Entity> extends EntityRenderState {
        @Nullable
        T entity;
        float partialTick;
    }

    protected ModEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State<T> createRenderState() {
        return new State<>();
    }

    @Override
    public void extractRenderState(T entity, State<T> state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.entity = entity;
        state.partialTick = partialTick;
    }

    @Override
    public void submit(State<T> state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // Unlike the block entity base, this does not clear the entity from the state. A null
        // entity skips draw, but the base submit below still runs.
        T entity = state.entity;
        if (entity != null) {
            var buffers = new RecordingBuffers(collector);
            draw(entity, state.partialTick, pose, buffers, state.lightCoords);
            buffers.submit();
        }
        super.submit(state, pose, collector, camera);
    }

    /**
     * Subclasses get the light but no overlay, and can compute one with overlay(entity).
     */
    protected abstract void draw(T entity, float partialTick, PoseStack pose, Draw buffers, int light);

    protected static int overlay(@Nullable Entity entity) {
        // Living entities get the hurt tint while hurtTime or deathTime is positive. Any other
        // entity, or null, gets the unhurt overlay.
        var hurt = entity instanceof LivingEntity living && (living.hurtTime > 0 || living.deathTime > 0);
        // Packs an overlay u of 0 with the v chosen by the hurt flag.
        return OverlayTexture.pack(OverlayTexture.u(0f), OverlayTexture.v(hurt));
    }
}
