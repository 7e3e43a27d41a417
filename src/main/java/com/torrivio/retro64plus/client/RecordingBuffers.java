package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Records vertices per render type and later submits each type's vertices as custom geometry.
 *
 * <p>Vertices are stored in flat float and int arrays and replayed with only the fields that
 * were set.
 */
public final class RecordingBuffers implements Draw {
    private final SubmitNodeCollector collector;
    /**
     * Insertion order makes submission order match the order in which types were first requested.
     */
    private final Map<RenderType, Recorder> recorders = new LinkedHashMap<>();

    public RecordingBuffers(SubmitNodeCollector collector) {
        this.collector = collector;
    }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        // Repeated requests for one type return the same recorder, so its vertices accumulate.
        return recorders.computeIfAbsent(type, t -> new Recorder());
    }

    public void submit() {
        PoseStack identity = new PoseStack();
        recorders.forEach((type, recorder) -> {
            // Types that were requested but never given a vertex are skipped.
            if (recorder.count > 0) {
                // The replay runs when the collector draws, so the recorder must still hold its
                // vertices then.
                collector.submitCustomGeometry(identity, type, (pose, consumer) -> recorder.replay(consumer));
            }
        });
    }

    private static final class Recorder implements VertexConsumer {
        private static final int F = 11; // x y z u v nx ny nz width u3 v3
        private static final int I = 5;  // color uv1 uv2 (spare) flags (one bit per set field)
        private static final int COLOR = 0x1, UV = 0x2, UV1 = 0x4, UV2 = 0x8, NORMAL = 0x10, WIDTH = 0x20, UV3 = 0x40;

        /**
         * Room for 64 vertices at the start; both arrays grow together.
         */
        private float[] floats = new float[F * 64];
        private int[] ints = new int[I * 64];
        private int count;

        private int last() {
            // A setter called before any addVertex fails here instead of writing to a negative
            // index.
            if (count == 0) {
                throw new IllegalStateException("No vertex yet");
            }
            return count - 1;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // Doubling both arrays at once keeps their capacities in step: the 65th vertex needs
            // index 704, so the arrays grow to 1408 floats and 640 ints.
            if (count * F >= floats.length) {
                floats = Arrays.copyOf(floats, floats.length * 2);
                ints = Arrays.copyOf(ints, ints.length * 2);
            }
            int f = count * F;
            int i = count * I;
            floats[f] = x;
            floats[f + 1] = y;
            floats[f + 2] = z;
            // Flags start empty, so replay sets only the attributes given after this call.
            ints[i + 4] = 0;
            count++;
            return this;
        }

        private void set(int flag) {
            ints[last() * I + 4] |= flag;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            // Components are expected to be 0 to 255; for example, opaque white packs to
            // 0xFFFFFFFF.
            return setColor(a << 24 | r << 16 | g << 8 | b);
        }

        @Override
        public VertexConsumer setColor(int argb) {
            ints[last() * I] = argb;
            set(COLOR);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            int f = last() * F;
            floats[f + 3] = u;
            floats[f + 4] = v;
            set(UV);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            // u goes in the low 16 bits and v in the high 16, and replay unpacks them with a mask
            // and an unsigned shift.
            ints[last() * I + 1] = u & 0xFFFF | v << 16;
            set(UV1);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            ints[last() * I + 2] = u & 0xFFFF | v << 16;
            set(UV2);
            return this;
        }

        @Override
        public VertexConsumer setUv3(float u, float v) {
            int f = last() * F;
            floats[f + 9] = u;
            floats[f + 10] = v;
            set(UV3);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            int f = last() * F;
            floats[f + 5] = x;
            floats[f + 6] = y;
            floats[f + 7] = z;
            set(NORMAL);
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            floats[last() * F + 8] = width;
            set(WIDTH);
            return this;
        }

        void replay(VertexConsumer out) {
            // Setters are replayed in a fixed order (colour, uv, uv1, uv2, normal, width, uv3),
            // whatever order they were first called in.
            for (int n = 0; n < count; n++) {
                int f = n * F;
                int i = n * I;
                int set = ints[i + 4];
                out.addVertex(floats[f], floats[f + 1], floats[f + 2]);
                if ((set & COLOR) != 0) {
                    out.setColor(ints[i]);
                }
                if ((set & UV) != 0) {
                    out.setUv(floats[f + 3], floats[f + 4]);
                }
                if ((set & UV1) != 0) {
                    out.setUv1(ints[i + 1] & 0xFFFF, ints[i + 1] >>> 16);
                }
                if ((set & UV2) != 0) {
                    out.setUv2(ints[i + 2] & 0xFFFF, ints[i + 2] >>> 16);
                }
                if ((set & NORMAL) != 0) {
                    out.setNormal(floats[f + 5], floats[f + 6], floats[f + 7]);
                }
                if ((set & WIDTH) != 0) {
                    out.setLineWidth(floats[f + 8]);
                }
                if ((set & UV3) != 0) {
                    out.setUv3(floats[f + 9], floats[f + 10]);
                }
            }
        }
    }
}
