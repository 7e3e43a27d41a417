// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector: records the geometry submitted in a frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;

public class SubmitNodeCollector {
    /** One vertex as submitted; fields that were never set stay 0. */
    public static final class Vertex {
        public float x, y, z, u, v, u3, v3, nx, ny, nz, lineWidth;
        public int color = 0xFFFFFFFF, overlay, light;
    }

    /** A custom geometry submit: its type, the pose it was submitted under and its vertices. */
    public record Geometry(RenderType type, Matrix4f pose, List<Vertex> vertices) {}

    public final List<Geometry> submitted = new ArrayList<>();

    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        var geometry = new Geometry(type, new Matrix4f(pose.last().pose()), new ArrayList<>());
        // The callback runs at once here, under a copy of the current pose, whereas the game's
        // collector keeps it and runs it later, when the frame is drawn.
        renderer.render(pose.last(), new Recorder(geometry.vertices));
        submitted.add(geometry);
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    static final class Recorder implements VertexConsumer {
        private final List<Vertex> vertices;

        Recorder(List<Vertex> vertices) {
            this.vertices = vertices;
        }

        private Vertex last() {
            if (vertices.isEmpty()) throw new IllegalStateException("No vertex yet");
            return vertices.getLast();
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            var vertex = new Vertex();
            vertex.x = x;
            vertex.y = y;
            vertex.z = z;
            vertices.add(vertex);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            return setColor(a << 24 | r << 16 | g << 8 | b);
        }

        @Override
        public VertexConsumer setColor(int argb) {
            last().color = argb;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            last().u = u;
            last().v = v;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            last().overlay = u & 0xFFFF | v << 16;
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            last().light = u & 0xFFFF | v << 16;
            return this;
        }

        @Override
        public VertexConsumer setUv3(float u, float v) {
            last().u3 = u;
            last().v3 = v;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            var vertex = last();
            vertex.nx = x;
            vertex.ny = y;
            vertex.nz = z;
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            last().lineWidth = width;
            return this;
        }
    }
}
