package com.torrivio.retro64plus.client;

import com.torrivio.retro64plus.net.MarioPose;
import com.torrivio.retro64plus.sm64.LibSM64;
import com.torrivio.retro64plus.sm64.Units;
import com.torrivio.retro64plus.sm64.lib.Libsm64;
import com.torrivio.retro64plus.sm64.lib.SM64MarioGeometryBuffers;
import com.torrivio.retro64plus.sm64.lib.SM64MarioInputs;
import com.torrivio.retro64plus.sm64.lib.SM64MarioPose;
import com.torrivio.retro64plus.sm64.lib.SM64MarioState;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A mChar: one SM64 Mario puppet.
 *
 * The render output of the last four ticks is kept, so the renderer can interpolate between two of them.
 */
final class MarioInstance {
    static final int HISTORY = 4;
    /**
     * 6120 vertices; every per-frame array is sized for this many.
     */
    private static final int MAX_VERTICES = SM64MarioGeometryBuffers.VERTICES;

    /**
     * One tick's render output, copied out of the instance's shared buffers.
     */
    static final class Frame {
        static final int BONE_FLOATS = 12;
        /**
         * One scratch array shared by all frames: 32 bones of 16 floats each.
         */
        private static final float[] RAW_BONES = new float[Libsm64.MAX_BONES * 16];

        /** Mario tick this frame holds; -1 until first written. */
        long index = -1;
        double x, y, z;
        final float[] positions = new float[MAX_VERTICES * 3];
        final float[] normals = new float[MAX_VERTICES * 3];
        final float[] colors = new float[MAX_VERTICES * 3];
        final float[] uvs = new float[MAX_VERTICES * 2];
        int bones;
        final float[] boneData = new float[Libsm64.MAX_BONES * BONE_FLOATS];

        /** SM64 state flags. */
        int flags;

        /** SM64 action id. */
        int action;

        /** SM64 face angle. */
        float faceAngle;

        /** Whether most of the geometry is metal-textured, told by its UVs. */
        boolean metal;

        void read(SM64MarioGeometryBuffers buffers) {
            triangles = buffers.triangles();
            int vertices = triangles * 3;
            buffers.position.read(0L, positions, 0, vertices * 3);
            buffers.normal.read(0L, normals, 0, vertices * 3);
            buffers.color.read(0L, colors, 0, vertices * 3);
            buffers.uv.read(0L, uvs, 0, vertices * 2);
            // SM64 units to blocks.
            for (int i = 0; i < vertices * 3; i++) positions[i] /= Units.PER_BLOCK;
            // A triangle counts as metal when its first UV has u below 1/11, except a UV of (1,1); the render is metal when more
            // than half its triangles are.
            int metalTriangles = 0;
            for (int t = 0; t < triangles; t++) {
                float u = uvs[t * 6], v = uvs[t * 6 + 1];
                // 0.1/1.1 is about 0.0909.
                if ((u != 1 || v != 1) && u < 0.1f / 1.1f) metalTriangles++;
            }
            // Integer division, so 5 triangles need 3 metal ones and 4 triangles also need 3.
            metal = metalTriangles > triangles / 2;
            bones = LibSM64.lib().sm64_last_render_bones(RAW_BONES, Libsm64.MAX_BONES);
            for (int b = 0; b < bones; b++) {
                int in = b * 16;
                int out = b * BONE_FLOATS;
                // Floats 12 to 14 of each raw bone become its position in blocks. Each output bone
                // is that position followed by three unit axes of 3 floats each, 12 in all.
                for (int c = 0; c < 3; c++) boneData[out + c] = RAW_BONES[in + 12 + c] / Units.PER_BLOCK;
                // The bone axes are normalized, dropping scale.
                for (int axis = 0; axis < 3; axis++) {
                    int a = in + axis * 4, o = out + 3 + axis * 3;
                    float ax = RAW_BONES[a], ay = RAW_BONES[a + 1], az = RAW_BONES[a + 2];
                    float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
                    // An axis of near-zero length is copied unscaled, which avoids NaN.
                    if (length < 1e-6f) length = 1;
                    boneData[o] = ax / length;
                    boneData[o + 1] = ay / length;
                    boneData[o + 2] = az / length;
                }
            }
        }

        int triangles;
    }

    final int id;
    final SM64MarioInputs inputs = new SM64MarioInputs();
    final SM64MarioState state = new SM64MarioState();
    private final SM64MarioGeometryBuffers buffers = new SM64MarioGeometryBuffers();
    private final Frame[] frames = new Frame[HISTORY];
    /** Mario ticks simulated since creation or the last teleport. */
    private long frameCount;

    private MarioInstance(int id) {
        this.id = id;
        for (int i = 0; i < HISTORY; i++) frames[i] = new Frame();
    }

    /**
     * Creates a Mario at a block position, or returns null when libsm64 refuses.
     */
    static MarioInstance create(Vec3 position) {
        // A negative id means libsm64 refused, and no instance is made.
        int id = LibSM64.lib().sm64_mChar_create(Units.toSm64(position.x), Units.toSm64(position.y), Units.toSm64(position.z));
        if (id < 0) return null;
        MarioInstance mario = new MarioInstance(id);
        // The state struct is seeded so that position[] is meaningful before the first tick.
        mario.setStatePosition(position);
        return mario;
    }

    private void setStatePosition(Vec3 position) {
        state.position[0] = Units.toSm64(position.x);
        state.position[1] = Units.toSm64(position.y);
        state.position[2] = Units.toSm64(position.z);
    }

    void frame() {
        LibSM64.lib().sm64_mChar_tick(id, inputs, state, buffers);
        // Ring of HISTORY slots. Tick n goes to slot n % 4, overwriting tick n - 4.
        Frame f = frames[(int) (frameCount % HISTORY)];
        f.index = frameCount++;
        f.x = Units.toBlocks(state.position[0]);
        f.y = Units.toBlocks(state.position[1]);
        f.z = Units.toBlocks(state.position[2]);
        f.flags = state.flags;
        f.action = state.action;
        f.faceAngle = state.faceAngle;
        f.read(buffers);
    }

    /// The current pose, for the wire.
    MarioPose pose(int character) {
        LibSM64.lib().sm64_mChar_get_pose(id, poseStruct);
        return MarioPose.of(poseStruct, character);
    }

    /**
     * The sounds of the last tick, written into out.
     */
    int lastFrameSounds(int[] out) {
        return LibSM64.lib().sm64_mChar_last_tick_sounds(out, out.length);
    }

    /**
     * One struct reused by every pose() call.
     */
    private final SM64MarioPose poseStruct = new SM64MarioPose();

    long frameCount() {
        return frameCount;
    }

    Frame latest() {
        // Null until the first tick after creation or teleport().
        return frameCount == 0 ? null : frames[(int) ((frameCount - 1) % HISTORY)];
    }

    /**
     * The two frames bracketing a fractional Mario tick position, and the lerp factor between them. Positions outside the history
     * clamp to its ends.
     */
    float bracket(double time, Frame[] out) {
        // Needs at least one tick since creation or teleport(), because latest() is null before
        // that.
        Frame newest = latest();
        long oldest = Math.max(0, frameCount - HISTORY);
        if (time >= newest.index) {
            out[0] = out[1] = newest;
            return 0;
        }
        // Example: with frameCount 10 the history holds ticks 6 to 9, so times of 6 or less give
        // tick 6.
        if (time <= oldest) {
            out[0] = out[1] = frames[(int) (oldest % HISTORY)];
            return 0;
        }
        // Example: time 7.25 gives ticks 7 and 8 with factor 0.25.
        long before = (long) Math.floor(time);
        out[0] = frames[(int) (before % HISTORY)];
        out[1] = frames[(int) ((before + 1) % HISTORY)];
        return (float) (time - before);
    }

    Vec3 position() {
        return new Vec3(
            Units.toBlocks(state.position[0]),
            Units.toBlocks(state.position[1]),
            Units.toBlocks(state.position[2])
        );
    }

    /**
     * Moves Mario and starts the frame history over, so nothing blends across the jump.
     */
    void teleport(Vec3 position) {
        teleportKeepingHistory(position);
        // After the reset, stale slots hold higher indices but fall outside the oldest-to-newest
        // range, so bracket() never returns them.
        frameCount = 0;
    }

    /**
     * The same move as teleport(), keeping the frame history.
     */
    void teleportKeepingHistory(Vec3 position) {
        LibSM64.lib().sm64_mChar_teleport(id, Units.toSm64(position.x), Units.toSm64(position.y), Units.toSm64(position.z));
        setStatePosition(position);
    }

    Vec3 velocity() {
        return new Vec3(
            Units.toBlocks(state.velocity[0]),
            Units.toBlocks(state.velocity[1]),
            Units.toBlocks(state.velocity[2])
        );
    }

    /**
     * Sets Mario's velocity, in blocks per frame.
     */
    void setVelocity(Vec3 blocksPerFrame) {
        LibSM64.lib().sm64_mChar_set_velocity(
            id,
            Units.toSm64(blocksPerFrame.x), Units.toSm64(blocksPerFrame.y), Units.toSm64(blocksPerFrame.z)
        );
    }

    /**
     * Sets Mario's health and returns libsm64's result.
     */
    int setHealth(short health) {
        return LibSM64.lib().sm64_mChar_set_health(id, health);
    }

    void setCaps(int caps, int hidden) {
        LibSM64.lib().sm64_mChar_set_caps(id, caps, hidden);
    }

    /**
     * SM64's damage knockback; without a source, no position is passed.
     */
    void knockback(int segments, @Nullable Vec3 source) {
        if (source == null) {
            // A 0 flag with a zero position when there is no source, and 1 with the source
            // position otherwise.
            LibSM64.lib().sm64_mChar_knockback(id, segments, 0, 0, 0, 0);
        } else {
            LibSM64.lib().sm64_mChar_knockback(
                id,
                segments, 1,
                Units.toSm64(source.x), Units.toSm64(source.y), Units.toSm64(source.z)
            );
        }
    }

    /**
     * Mario's hands: grab, check whether something is held, drop.
     */
    boolean grab() {
        return LibSM64.lib().sm64_mChar_grab(id) != 0;
    }

    boolean holding() {
        return LibSM64.lib().sm64_mChar_is_holding(id) != 0;
    }

    void drop() {
        LibSM64.lib().sm64_mChar_drop(id);
    }

    /**
     * Puts Mario on a shell; false when libsm64 refuses.
     */
    boolean rideShell() {
        return LibSM64.lib().sm64_mChar_ride_shell(id) != 0;
    }

    /**
     * Whether Mario is riding a shell.
     */
    boolean riding() {
        return LibSM64.lib().sm64_mChar_is_riding(id) != 0;
    }

    /**
     * Forces an action through libsm64.
     */
    void setAction(int action) {
        LibSM64.lib().sm64_mChar_set_action(id, action);
    }

    /**
     * Forces an action with an action argument.
     */
    void setAction(int action, int arg) {
        LibSM64.lib().sm64_mChar_set_action_with_arg(id, action, arg);
    }

    /**
     * Sets the current action's state.
     */
    void setActionState(int actionState) {
        LibSM64.lib().sm64_mChar_set_action_state(id, (short) actionState);
    }

    /**
     * Sets Mario's angle from radians.
     */
    void setAngle(double radians) {
        LibSM64.lib().sm64_mChar_set_angle(id, Units.nativeAngle(radians));
    }

    /**
     * Sets the gas level, in blocks; infinities are allowed.
     */
    void setGasLevel(double blocks) {
        LibSM64.lib().sm64_mChar_set_gas_level(id, nativeLevel(blocks));
    }

    /**
     * Sets the water level, in blocks; infinities are allowed.
     */
    void setWaterLevel(double blocks) {
        LibSM64.lib().sm64_mChar_set_water_level(id, nativeLevel(blocks));
    }

    /**
     * Infinite levels map to far-off values in SM64 units.
     */
    private static int nativeLevel(double blocks) {
        // 10,000,000 SM64 units is about 90,900 blocks.
        if (blocks == Double.NEGATIVE_INFINITY) return -10_000_000;
        if (blocks == Double.POSITIVE_INFINITY) return 10_000_000;
        // Rounded to a whole SM64 unit.
        return Math.round(Units.toSm64(blocks));
    }

    void delete() {
        LibSM64.lib().sm64_mChar_delete(id);
    }
}
