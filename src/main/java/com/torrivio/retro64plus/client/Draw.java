package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Where the mod's renderers put their vertices: one buffer per render type. RecordingBuffers is
 * the one used in the world.
 */
public interface Draw {
    VertexConsumer getBuffer(RenderType type);

    /** Draws straight into a vanilla buffer source. */
    static Draw of(MultiBufferSource buffers) {
        return buffers::getBuffer;
    }
}
