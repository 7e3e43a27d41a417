// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack: a stack of pose and normal matrices (JOML).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void pushPose() {
        var top = last();
        poses.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    public boolean isEmpty() {
        return poses.size() == 1;
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        var top = last();
        top.pose.scale(x, y, z);
        // Normals take the inverse scale; a uniform scale leaves them alone except for a sign flip.
        if (x == y && y == z) {
            if (x < 0) top.normal.scale(-1);
        } else {
            // The public PoseStack also multiplies these three factors by the inverse cube root of
            // their product; this stub does not, so the normal matrix here keeps the plain inverse
            // scale.
            top.normal.scale(1 / x, 1 / y, 1 / z);
        }
    }

    public void rotate(Quaternionfc rotation) {
        var top = last();
        top.pose.rotate(rotation);
        top.normal.rotate(rotation);
    }

    public void mulPose(Quaternionfc rotation) {
        rotate(rotation);
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }
    }
}
