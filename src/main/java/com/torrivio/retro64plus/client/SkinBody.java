package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

import org.joml.Vector3f;

/**
 * Draws a player's skin as a classic 64x64 body on the 20 SM64 bones (hat, jacket and sleeve
 * layers included), with arms wide or slim by the skin's own model.
 */
final class SkinBody {
    private SkinBody() {}

    // SM64 bone indices.
    private static final int PELVIS = 1, TORSO = 2, HEAD = 3;
    private static final int L_SHOULDER = 4, L_UPPER_ARM = 5, L_FOREARM = 6;
    private static final int R_SHOULDER = 8, R_UPPER_ARM = 9, R_FOREARM = 10;
    private static final int L_HIP = 12, L_THIGH = 13, L_SHIN = 14;
    private static final int R_HIP = 16, R_THIGH = 17, R_SHIN = 18;
    static final int BONES_NEEDED = 20;

    /**
     * One skin pixel in model units; box sizes below are written as multiples of it.
     */
    private static final float PIXEL = 0.027272727F; // size of one skin pixel
    private static final float U = 0.009090909F;

    // Segment extents along each bone's length axis.
    private static final float HIP = -0.123636365F, NECK = 0.19181818F,
            ARM_TOP = -0.036363635F, UPPER_ARM = 0.14818181F, FOREARM = 0.2090909F,
            THIGH = 0.19999999F, SHIN = 0.19999999F,
            LEG_IN = 0.04090909F;                  // legs shift inward from each hip
    private static final float WIDE_ARM_IN = 0.015454546F, SLIM_ARM_IN = 0.02909091F;
    private static final float OUTER_HEAD = 0.5f, OUTER = 0.25f; // layer grow, skin pixels

    private static final class Bone {
        final Vector3f origin = new Vector3f(), x = new Vector3f(),
                y = new Vector3f(), z = new Vector3f();
    }

    private static final class Frame {
        final Vector3f origin = new Vector3f(), down = new Vector3f(),
                front = new Vector3f(), left = new Vector3f();
    }

    /**
     * Scratch bones shared by every call; draw overwrites all 20 before reading any.
     */
    private static final Bone[] BONES = new Bone[BONES_NEEDED];

    static {
        for (int i = 0; i < BONES_NEEDED; i++) BONES[i] = new Bone();
    }

    /** Returns false when this frame has too few bones for a body. */
    static boolean draw(MarioInstance.Frame a, MarioInstance.Frame b, float t,
            double px, double py, double pz, PlayerSkin skin, float alpha,
            PoseStack poses, Draw draw, int light) {
        // The target frame must carry all 20 bones, or nothing is drawn.
        if (b.bones < BONES_NEEDED) return false;
        // Interpolate from `a` only when it has body data too; otherwise use `b` alone.
        MarioInstance.Frame lower = a.bones >= BONES_NEEDED ? a : b;
        for (int i = 0; i < BONES_NEEDED; i++) {
            lerpBone(lower, b, t, i, px, py, pz, BONES[i]);
        }
        boolean slim = skin.model() == PlayerModelType.SLIM;
        int armW = slim ? 3 : 4; // skin pixels across
        Out out = new Out(draw.getBuffer(ModRenderTypes.entityTranslucent(skin.body().texturePath())),
                poses.last(), light, alpha);

        // HEAD + hat, extending up from the head bone.
        boneFrame(BONES[HEAD], FRAME);
        // Head at skin UV (0, 0) and hat at (32, 0): the same 8x8x8 box, with the hat grown by
        // half a pixel.
        out.box(FRAME, -8f * PIXEL, 0f,  4f * PIXEL, 4f * PIXEL, 0, 0,  8, 8, 8, 0, 8, true, true, 0f);
        out.box(FRAME, -8f * PIXEL, 0f,  4f * PIXEL, 4f * PIXEL, 32, 0,  8, 8, 8, 0, 8, true, true, OUTER_HEAD);

        // TORSO + jacket
        boneFrame(BONES[TORSO], FRAME);
        // Torso runs from -NECK to -HIP along down, 4 pixels deep and 8 wide; the jacket uses the
        // same box at (16, 32).
        out.box(FRAME, -NECK, -HIP, 2f * PIXEL, 4f * PIXEL, 16, 16, 8, 12, 4, 0, 12, true, true, 0f);
        out.box(FRAME, -NECK, -HIP, 2f * PIXEL, 4f * PIXEL, 16, 32, 8, 12, 4, 0, 12, true, true, OUTER);

        // ARMS + sleeves
        Bone torso = BONES[TORSO], pelvis = BONES[PELVIS];
        float in = slim ? SLIM_ARM_IN : WIDE_ARM_IN;
        // Arms are shifted along their shoulder's z axis, opposite ways for the two sides. UVs
        // follow the 64x64 layout: right arm (40, 16) with sleeve (40, 32), left arm (32, 48) with
        // sleeve (48, 48).
        limb(out, R_UPPER_ARM, R_FOREARM, torso, BONES[R_SHOULDER], in,
                ARM_TOP, UPPER_ARM, FOREARM, armW, 40, 16, 40, 32);
        limb(out, L_UPPER_ARM, L_FOREARM, torso, BONES[L_SHOULDER], -in,
                ARM_TOP, UPPER_ARM, FOREARM, armW, 32, 48, 48, 48);

        // LEGS + pants
        limb(out, R_THIGH, R_SHIN, pelvis, BONES[R_HIP], LEG_IN, 0f, THIGH, SHIN, 4, 0, 16, 0, 32);
        limb(out, L_THIGH, L_SHIN, pelvis, BONES[L_HIP], -LEG_IN, 0f, THIGH, SHIN, 4, 16, 48, 0, 48);
        return true;
    }

    /** One arm or leg: upper and lower segment, each with its inner and outer layer. */
    private static void limb(Out out, int upper, int lower, Bone body, Bone joint, float in,
            float top, float upperLen, float lowerLen, int width, int u, int v, int outerU, int outerV) {
        // Half widths: a wide arm or leg is 2 pixels, a slim arm 1.5. Depth is always 4 pixels in
        // total.
        float halfWidth = width / 2f * PIXEL, halfDepth = 2f * PIXEL;
        Vector3f shift = new Vector3f(joint.z).mul(in);
        limbFrame(BONES[upper], body, shift, FRAME);
        // The upper segment maps rows 0..6 of the 12-row side strip and gets only a top cap. The
        // lower segment maps rows 6..12 with only a bottom cap, so the joint between them stays
        // open.
        out.box(FRAME, top, upperLen, halfDepth, halfWidth, u, v, width, 12, 4, 0, 6, true, false, 0f);
        out.box(FRAME, top, upperLen, halfDepth, halfWidth, outerU, outerV, width, 12, 4, 0, 6, true, false, OUTER);
        limbFrame(BONES[lower], body, shift, FRAME);
        out.box(FRAME, 0f, lowerLen, halfDepth, halfWidth, u, v, width, 12, 4, 6, 12, false, true, 0f);
        out.box(FRAME, 0f, lowerLen, halfDepth, halfWidth, outerU, outerV, width, 12, 4, 6, 12, false, true, OUTER);
    }

    /** The bone's own frame: down along its -x, front face along its y. */
    private static void boneFrame(Bone bone, Frame frame) {
        frame.origin.set(bone.origin);
        // Head and torso point down along -x; limbFrame uses +x for limbs.
        frame.down.set(bone.x).negate();
        frame.front.set(bone.y);
        frame.left.set(bone.z);
    }

    /**
     * A limb frame: the swing follows the limb bone, the twist around it follows the body bone,
     * so limbs don't corkscrew.
     */
    private static void limbFrame(Bone bone, Bone body, Vector3f shift, Frame frame) {
        frame.origin.set(bone.origin).add(shift);
        frame.down.set(bone.x);
        Vector3f restDown = new Vector3f(body.x).negate();
        Vector3f axis = new Vector3f(restDown).cross(frame.down);
        float sin = axis.length(), cos = restDown.dot(frame.down);
        // Below 1e-5 the cross product gives no usable axis. The body's front is used instead,
        // flipped when the limb points back up.
        if (sin < 1e-5f) { // parallel or opposite: no unique swing axis
            frame.front.set(body.y);
            if (cos < 0f) frame.front.negate();
        } else {
            axis.div(sin);
            // Rodrigues' formula: rotate the body bone's front by the swing.
            Vector3f bodyFront = body.y;
            // v cos + (k x v) sin + k (k . v)(1 - cos), with k the unit swing axis and v the body
            // front.
            Vector3f cross = new Vector3f(axis).cross(bodyFront).mul(sin);
            float along = axis.dot(bodyFront) * (1f - cos);
            frame.front.set(bodyFront).mul(cos).add(cross)
                    .add(axis.x * along, axis.y * along, axis.z * along).normalize();
        }
        // Recomputed from front and down so the three axes stay perpendicular.
        frame.left.set(frame.front).cross(frame.down).normalize();
    }

    private static void lerpBone(MarioInstance.Frame a, MarioInstance.Frame b, float t,
            int index, double px, double py, double pz, Bone out) {
        // 12 floats per bone: origin xyz, then the x, y and z axes. Origins are made relative to
        // (px, py, pz).
        int o = index * MarioInstance.Frame.BONE_FLOATS;
        float[] da = a.boneData, db = b.boneData;
        out.origin.set(
                (float) (Mth.lerp(t, da[o], db[o]) - px),
                (float) (Mth.lerp(t, da[o + 1], db[o + 1]) - py),
                (float) (Mth.lerp(t, da[o + 2], db[o + 2]) - pz));
        lerpAxis(da, db, o + 3, t, out.x);
        lerpAxis(da, db, o + 6, t, out.y);
        lerpAxis(da, db, o + 9, t, out.z);
    }

    private static void lerpAxis(float[] da, float[] db, int o, float t, Vector3f out) {
        out.set(Mth.lerp(t, da[o], db[o]), Mth.lerp(t, da[o + 1], db[o + 1]),
                Mth.lerp(t, da[o + 2], db[o + 2]));
        // Opposite axes can lerp to nearly zero length; using b's axis then keeps normalize from
        // producing NaN.
        if (out.lengthSquared() < 1e-8f) out.set(db[o], db[o + 1], db[o + 2]);
        out.normalize();
    }

    // Shared scratch frame.
    private static final Frame FRAME = new Frame();

    /** A cuboid in a finished frame, its faces wound outward. */
    private record Out(VertexConsumer consumer, PoseStack.Pose pose, int light, float alpha) {
        /**
         * d0/d1: extent along the down axis; halfFront/halfLeft: half extents along the front
         * and left axes; uv gives the skin box: width w, height h, depth d, rows h0..h1.
         */
        void box(Frame f, float d0, float d1, float halfFront, float halfLeft,
                int u, int v, int w, int h, int d, int h0, int h1,
                boolean top, boolean bottom, float inflate) {
            // inflate is in skin pixels and grows the box in all six directions.
            float g = inflate * PIXEL;
            d0 -= g; d1 += g;
            float fr = halfFront + g, lf = halfLeft + g;
            // Side faces start below the d-tall strip that holds the caps; h0..h1 pick the rows of
            // the side strip.
            float sideTop = v + d + h0, sideBottom = v + d + h1;
            // front
            quad(f, d0, d1, fr, -lf, fr, lf,
                    u + d, sideTop, u + d + w, sideBottom, f.front, 1f);
            // back
            quad(f, d0, d1, -fr, lf, -fr, -lf,
                    u + 2 * d + w, sideTop, u + 2 * d + 2 * w, sideBottom, f.front, -1f);
            // sides
            quad(f, d0, d1, -fr, -lf, fr, -lf,
                    u, sideTop, u + d, sideBottom, f.left, -1f);
            quad(f, d0, d1, fr, lf, -fr, lf,
                    u + d + w, sideTop, u + 2 * d + w, sideBottom, f.left, 1f);
            // Top and bottom cap textures sit side by side in the strip above the sides, starting
            // at u + d.
            if (top) cap(f, d0, fr, lf, u + d, v, u + d + w, v + d, -1f);
            if (bottom) cap(f, d1, fr, lf, u + d + w, v, u + d + 2 * w, v + d, 1f);
        }

        private void quad(Frame f, float d0, float d1, float f0, float l0, float f1, float l1,
                float u0, float v0, float u1, float v1, Vector3f axis, float side) {
            float nx = axis.x * side, ny = axis.y * side, nz = axis.z * side;
            vertex(f, d0, f0, l0, u0, v0, nx, ny, nz);
            vertex(f, d1, f0, l0, u0, v1, nx, ny, nz);
            vertex(f, d1, f1, l1, u1, v1, nx, ny, nz);
            vertex(f, d0, f1, l1, u1, v0, nx, ny, nz);
        }

        private void cap(Frame f, float dOnly, float fr, float lf,
                float u0, float v0, float u1, float v1, float side) {
            float nx = f.down.x * side, ny = f.down.y * side, nz = f.down.z * side;
            vertex(f, dOnly, -fr, -lf, u0, v0, nx, ny, nz);
            vertex(f, dOnly, fr, -lf, u0, v1, nx, ny, nz);
            vertex(f, dOnly, fr, lf, u1, v1, nx, ny, nz);
            vertex(f, dOnly, -fr, lf, u1, v0, nx, ny, nz);
        }

        private void vertex(Frame f, float down, float front, float left,
                float u, float v, float nx, float ny, float nz) {
            float x = f.origin.x + f.down.x * down + f.front.x * front + f.left.x * left;
            float y = f.origin.y + f.down.y * down + f.front.y * front + f.left.y * left;
            float z = f.origin.z + f.down.z * down + f.front.z * front + f.left.z * left;
            consumer.addVertex(pose, x, y, z).setColor(1f, 1f, 1f, alpha)
                    .setUv(u / 64f, v / 64f)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light).setNormal(pose, nx, ny, nz);
        }
    }
}
