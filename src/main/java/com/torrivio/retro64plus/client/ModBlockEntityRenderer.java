/*
 * Adapts the game's extract-then-submit block entity rendering to a single draw method that takes
 * a Draw. extractRenderState copies the block entity and partial tick into the State. Later,
 * submit replays them through draw into RecordingBuffers and then submits those buffers to the
 * node collector. Subclasses implement draw and may override drawsOffScreen.
 */
package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Base for block entity renderers that draw through {@link Draw}. The block entity is kept in
 * the render state, and its draw calls are recorded and submitted to the node collector.
 */
public abstract class ModBlockEntityRenderer<T extends BlockEntity>
        implements BlockEntityRenderer<T, ModBlockEntityRenderer.State<T>> {

    /**
     * Holds the block entity, which is set during extraction and cleared during submit, alongside
     * the base state's light.
     */
    public static final class State<T extends BlockEntity> extends BlockEntityRenderState {
        @Nullable
        T blockEntity;
        float partialTick;
    }

    @Override
    public State<T> createRenderState() {
        return new State<>();
    }

    @Override
    public void extractRenderState(T blockEntity, State<T> state, float partialTick, Vec3 camera,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breaking) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, camera, breaking);
        // Stored because submit receives only the state and must hand the entity back to draw.
        state.blockEntity = blockEntity;
        state.partialTick = partialTick;
    }

    @Override
    public void submit(State<T> state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        var blockEntity = state.blockEntity;
        // Cleared before drawing, so submitting the same state again without a new extraction
        // draws nothing.
        state.blockEntity = null;
        if (blockEntity == null) {
            return;
        }
        var buffers = new RecordingBuffers(collector);
        draw(blockEntity, state.partialTick, pose, buffers, state.lightCoords, OverlayTexture.NO_OVERLAY);
        // Without this call, the draw calls recorded during draw would not reach the collector.
        buffers.submit();
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // Routed through drawsOffScreen, which is false unless a subclass overrides it.
        return drawsOffScreen();
    }

    public abstract void draw(T blockEntity, float partialTick, PoseStack pose, Draw buffers, int light, int overlay);

    protected boolean drawsOffScreen() {
        return false;
    }
}
