// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: one vertex buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Collects vertices per render type until the batch is ended (drawn, here: dropped). */
    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, List<SubmitNodeCollector.Vertex>> batch = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new SubmitNodeCollector.Recorder(batch.computeIfAbsent(type, t -> new ArrayList<>()));
        }

        public void endBatch() {
            batch.clear();
        }
    }
}
