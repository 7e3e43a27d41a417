package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.torrivio.retro64plus.MarioCharacter;
import com.torrivio.retro64plus.MarioHooks;
import com.torrivio.retro64plus.sm64.Actions;
import com.torrivio.retro64plus.sm64.RomModels;
import com.torrivio.retro64plus.sm64.Units;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws the Mario geometry the library hands back. The library builds Mario as vertex arrays
 * (position, normal, vertex color, and a UV into {@link MarioTexture}), not as a model, so
 * geometry is submitted as raw vertices. Vanish-cap Mario goes into a translucent buffer.
 */
public final class MarioRenderer {
    private MarioRenderer() {}

    /**
     * Frame flag bit; when set on the newer frame the whole draw uses a translucent buffer at 30%
     * alpha.
     */
    static final int FLAG_VANISH_CAP = 2;

    public static void setInInventory(boolean value) {
        inInventory = value;
    }

    public static boolean inInventory() {
        return inInventory;
    }

    public static boolean renderPlayer(AbstractClientPlayer player, float partialTick, PoseStack pose, Draw buffers,
            int light, boolean inInventory) {
        // The flag is saved and restored in finally, so a throwing draw or a nested call leaves
        // the outer value in place.
        var was = MarioRenderer.inInventory;
        MarioRenderer.inInventory = inInventory;
        try {
            return renderPlayer(player, partialTick, pose, buffers, light);
        } finally {
            MarioRenderer.inInventory = was;
        }
    }

    public static boolean renderPlayer(AbstractClientPlayer player, float partialTick, PoseStack pose, Draw buffers,
            int light) {
        // Local Mario is checked first and never goes through a puppet; false from this method
        // means nothing was drawn here.
        if (MarioHooks.isLocalMario(player)) {
            return renderLocal(player, partialTick, pose, buffers, light);
        }
        if (!MarioHooks.isMario(player)) {
            return false;
        }
        MarioPuppet puppet = RemoteMarios.puppet(player);
        // A puppet that has not received a pose yet draws nothing and reports false.
        if (puppet != null && puppet.current() != null) {
            var a = puppet.previous();
            var b = puppet.current();
            // Puppet frames are drawn at their own coordinates, with no origin offset.
            draw(player, puppet.character(), a, b, partialTick, 0.0, 0.0, 0.0, pose, buffers, light);
            return true;
        }
        return false;
    }

    /** Returns true when the player is handled as local Mario, even before the first frame exists. */
    private static boolean renderLocal(AbstractClientPlayer player, float partialTick, PoseStack pose, Draw buffers,
            int light) {
        var local = LocalMario.active();
        if (local == null) {
            return false;
        }
        var mario = local.mario();
        // True with nothing drawn: the player still counts as handled while the first frame is
        // missing.
        if (mario.latest() == null) {
            return true;
        }

        // In the inventory, draw the newest frame instead of interpolating by render time.
        float t = mario.bracket(inInventory ? Double.MAX_VALUE : local.renderFrame(partialTick), BRACKET);
        var a = BRACKET[0];
        var b = BRACKET[1];

        // The push/pop pair keeps the inventory rotations off the caller's pose.
        pose.pushPose();
        if (inInventory) {
            // Undo the body rotation and Mario's own facing, and center the doll on the newest position.
            pose.rotate(Axis.YP.rotationDegrees(-player.yBodyRot));
            pose.rotate(Axis.YP.rotation(-mario.state.faceAngle));
            // Using the newest position as the origin centers the doll on the pose origin.
            draw(player, local.character(), a, b, t, b.x, b.y, b.z, pose, buffers, light);
        } else {
            // Subtracting the player's interpolated position turns Mario's coordinates into
            // offsets from where the entity is drawn.
            draw(player, local.character(), a, b, t, Mth.lerp(partialTick, player.xo, player.getX()),
                    Mth.lerp(partialTick, player.yo, player.getY()), Mth.lerp(partialTick, player.zo, player.getZ()),
                    pose, buffers, light);
        }
        pose.popPose();
        return true;
    }

    /**
     * Draws one character, with the shell underneath while riding one. The skin character falls
     * back to the triangle model when its skin body cannot be drawn.
     */
    private static void draw(AbstractClientPlayer player, MarioCharacter character, MarioInstance.Frame a,
            MarioInstance.Frame b, float t, double ox, double oy, double oz, PoseStack pose, Draw buffers, int light) {
        boolean vanish = (b.flags & FLAG_VANISH_CAP) != 0;
        float alpha = vanish ? 0.30f : 1.0f;
        // Action bit 65536 on the newer frame means riding a shell; the shell goes down before the
        // body.
        if (Actions.has(b.action, 65536)) {
            drawShell(a, b, t, ox, oy, oz, alpha, pose, buffers, light);
        }
        if (character == MarioCharacter.SKIN) {
            double mx = Mth.lerp(t, a.x, b.x);
            double my = Mth.lerp(t, a.y, b.y);
            double mz = Mth.lerp(t, a.z, b.z);
            pose.pushPose();
            // The skin body is placed at Mario's interpolated position relative to the origin,
            // then scaled by 1.5.
            pose.translate(mx - ox, my - oy, mz - oz);
            pose.scale(SKIN_SCALE, SKIN_SCALE, SKIN_SCALE);
            boolean drawn = SkinBody.draw(a, b, t, mx, my, mz, player.getSkin(), alpha, pose, buffers, light);
            pose.popPose();
            // When SkinBody cannot draw, control falls through to the triangle model.
            if (drawn) {
                return;
            }
        }
        drawTriangles(character == MarioCharacter.LUIGI, a, b, t, ox, oy, oz, vanish, alpha, pose, buffers, light);
    }

    // --- Vehicle ------------------------------------------------------------------------------

    private static void drawShell(MarioInstance.Frame a, MarioInstance.Frame b, float t, double ox, double oy,
            double oz, float alpha, PoseStack pose, Draw buffers, int light) {
        // The ROM's Koopa shell model, drawn at Mario's position while he rides it.
        var shell = RomModelRenderer.model(RomModels.Kind.KOOPA_SHELL);
        // Without the ROM shell model the shell is skipped, and the character is still drawn.
        if (shell == null) {
            return;
        }
        pose.pushPose();
        pose.translate(Mth.lerp(t, a.x, b.x) - ox, Mth.lerp(t, a.y, b.y) - oy, Mth.lerp(t, a.z, b.z) - oz);
        // Only the older frame needs checking here: this method runs only when the newer frame
        // rides.
        boolean bothRiding = Actions.has(a.action, 65536);
        // When both frames ride the shell, interpolate the heading along the shortest turn.
        var yaw = b.faceAngle;
        if (bothRiding) {
            // Example: a = 170°, b = -170°; the raw difference -340° wraps to 20°, so t = 0.5
            // gives 180°, not 0°.
            yaw = a.faceAngle + t * Mth.wrapDegrees((float) Math.toDegrees(b.faceAngle - a.faceAngle))
                    * (float) (Math.PI / 180.0);
        }
        pose.rotate(Axis.YP.rotation(yaw));
        float s = 1.0f / Units.PER_BLOCK;
        pose.scale(s, s, s);
        RomModelRenderer.render(shell, null, 0.0f, 0, pose, buffers, light, OverlayTexture.NO_OVERLAY, alpha);
        pose.popPose();
    }

    // --- Geometry -----------------------------------------------------------------------------

    /** The library's triangles: flat vertex colors, the texture atlas, or the metal matcap. */
    private static void drawTriangles(boolean luigi, MarioInstance.Frame a, MarioInstance.Frame b, float t, double ox,
            double oy, double oz, boolean vanish, float alpha, PoseStack pose, Draw buffers, int light) {
        // Positions blend only between two distinct frames with equal triangle counts; otherwise
        // the newer frame is drawn unchanged.
        boolean lerp = a != b && a.triangles == b.triangles;
        Identifier texture = luigi ? MarioTexture.LUIGI_ID : MarioTexture.ID;
        VertexConsumer out = buffers
                .getBuffer(vanish ? ModRenderTypes.entityTranslucent(texture) : ModRenderTypes.entityCutoutNoCull(texture));
        PoseStack.Pose last = pose.last();
        // Metal surfaces index the matcap by the view-space normal.
        Quaternionf toView = ClientCompat.cameraRotation().conjugate();
        // The normal-to-view matrix is built once per draw and reused for every metal vertex.
        VIEW_NORMAL.set(toView).mul(last.normal());
        for (int tri = 0; tri < b.triangles; tri++) {
            // Six UV floats per triangle, two per corner; the first corner's UV decides whether
            // the triangle is textured.
            int uvBase = tri * 6;
            // Untextured triangles carry UV (1, 1).
            boolean textured = b.uvs[uvBase] != 1.0f || b.uvs[uvBase + 1] != 1.0f;
            // Each triangle is emitted as a quad with its last corner repeated.
            for (int corner = 0; corner < 4; corner++) {
                // Corners 0, 1, 2, 2: triangle 5 uses vertices 15, 16, 17, 17.
                int vertex = tri * 3 + Math.min(corner, 2);
                // Positions, normals and colors each hold three floats per vertex.
                int p = vertex * 3;
                float x = b.positions[p];
                float y = b.positions[p + 1];
                float z = b.positions[p + 2];
                if (lerp) {
                    x = Mth.lerp(t, a.positions[p], x);
                    y = Mth.lerp(t, a.positions[p + 1], y);
                    z = Mth.lerp(t, a.positions[p + 2], z);
                }
                float r, g, bl;
                float u, v;
                if (textured && b.metal) {
                    NORMAL.set(b.normals[p], b.normals[p + 1], b.normals[p + 2]);
                    VIEW_NORMAL.transform(NORMAL);
                    // The view-space normal's x and y are mapped from [-1, 1] to [0, 1], y
                    // flipped. The result is clamped to 0.01–0.99 so sampling stays inside the
                    // matcap, which spans the top half of the atlas.
                    float s = 0.5f + 0.5f * NORMAL.x();
                    float tt = 0.5f - 0.5f * NORMAL.y();
                    u = Math.clamp(s, 0.01f, 0.99f) * METAL_U * MarioTexture.U_SCALE;
                    v = Math.clamp(tt, 0.01f, 0.99f) * 0.5f;
                    r = 1.0f;
                    g = 1.0f;
                    bl = 1.0f;
                } else if (textured) {
                    // Scale into the padded atlas and offset by half a texel.
                    u = b.uvs[vertex * 2] * MarioTexture.U_SCALE + 0.5f / MarioTexture.WIDTH;
                    v = b.uvs[vertex * 2 + 1] + MarioTexture.WHITE_V;
                    r = 1.0f;
                    g = 1.0f;
                    bl = 1.0f;
                } else {
                    if (luigi) {
                        MarioTexture.luigiColor(b.colors[p], b.colors[p + 1], b.colors[p + 2], COLOR);
                        r = COLOR[0];
                        g = COLOR[1];
                        bl = COLOR[2];
                    } else {
                        r = b.colors[p];
                        g = b.colors[p + 1];
                        bl = b.colors[p + 2];
                    }
                    u = MarioTexture.WHITE_U;
                    v = MarioTexture.WHITE_V;
                }
                // The offset is subtracted in double before the float cast, so large world
                // coordinates keep their precision.
                out.addVertex(last, (float) (x - ox), (float) (y - oy), (float) (z - oz)).setColor(r, g, bl, alpha)
                        .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                        .setNormal(last, b.normals[p], b.normals[p + 1], b.normals[p + 2]);
            }
        }
    }

    // Scratch state reused across draws.
    private static final MarioInstance.Frame[] BRACKET = new MarioInstance.Frame[2];
    private static final float METAL_U = 1.0f / 11.0f;
    private static final Matrix3f VIEW_NORMAL = new Matrix3f();
    private static final Vector3f NORMAL = new Vector3f();
    private static final float[] COLOR = new float[3];
    // Whether the current draw is the inventory doll.
    private static boolean inInventory;
    private static final float SKIN_SCALE = 1.5f;
}
