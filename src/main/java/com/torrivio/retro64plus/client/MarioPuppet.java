package com.torrivio.retro64plus.client;

import com.torrivio.retro64plus.MarioCharacter;
import com.torrivio.retro64plus.net.MarioPose;
import com.torrivio.retro64plus.sm64.LibSM64;
import com.torrivio.retro64plus.sm64.lib.SM64MarioGeometryBuffers;
import com.torrivio.retro64plus.sm64.lib.SM64MarioPose;

import org.jetbrains.annotations.Nullable;

/**
 * A library puppet used to draw another player's Mario from the poses it receives. It renders
 * each pose into its own geometry buffers.
 *
 * <p>Two frames are kept (previous and current) so the draw pass can interpolate between
 * snapshots for smooth motion.
 */
final class MarioPuppet {
    private static final int MODEL_STATE_ALPHA = 0x0100;

    private final int id;
    private final SM64MarioGeometryBuffers buffers = new SM64MarioGeometryBuffers();
    private final SM64MarioPose pose = new SM64MarioPose();
    private MarioInstance.Frame previous = new MarioInstance.Frame();
    private MarioInstance.Frame current = new MarioInstance.Frame();
    private int shown;
    private MarioCharacter character = MarioCharacter.MARIO;

    private MarioPuppet(int id) {
        this.id = id;
    }

    @Nullable
    static MarioPuppet create() {
        int id = LibSM64.lib().sm64_mChar_create_puppet();
        // A negative id from the library means no puppet could be created, so the caller gets null
        // instead of an instance.
        return id < 0 ? null : new MarioPuppet(id);
    }

    void show(MarioPose next) {
        next.into(pose);
        LibSM64.lib().sm64_mChar_render_pose(id, pose, 0, buffers);
        character = MarioCharacter.byId(next.model());
        // Rotate the two frames instead of allocating: the oldest frame object is overwritten with
        // the new pose, so no Frame is created per pose.
        MarioInstance.Frame swap = previous;
        previous = current;
        current = swap;
        current.read(buffers);
        // Only the alpha bit of the model state is carried over; it becomes the vanish-cap flag
        // that makes the draw translucent.
        current.flags = (next.modelState() & MODEL_STATE_ALPHA) != 0 ? MarioRenderer.FLAG_VANISH_CAP : 0;
        current.action = next.action();
        // SM64 angle units (65536 per turn) to radians.
        current.faceAngle = (float) (next.angleY() * Math.PI / 32768.0);
        shown++;
    }

    MarioCharacter character() {
        return character;
    }

    @Nullable
    MarioInstance.Frame current() {
        // Null until the first pose has been shown.
        return shown == 0 ? null : current;
    }

    MarioInstance.Frame previous() {
        // Before the second pose, previous is the current frame, so interpolating between them
        // draws a still pose.
        return shown < 2 ? current : previous;
    }

    void delete() {
        LibSM64.lib().sm64_mChar_delete(id);
    }

}
