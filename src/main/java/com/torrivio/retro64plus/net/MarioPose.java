/*
 * Holds one Mario pose as flat fixed-width fields, in a form that can be sent over the network and
 * copied to and from an SM64MarioPose. The of method builds a record from an SM64MarioPose plus a
 * model number. CODEC writes and reads that record, withModel swaps only the model, and into
 * copies everything except the model back into an existing SM64MarioPose.
 */
package com.torrivio.retro64plus.net;

import com.torrivio.retro64plus.sm64.lib.SM64MarioPose;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record MarioPose(
        float offsetX, float offsetY, float offsetZ, int action, short angleX, short angleY, short angleZ,
        short animId, short animYTrans, short animFrame, short modelState,
        short torsoX, short torsoY, short torsoZ, short headX, short headY, short headZ,
        byte capState, byte eyeState, byte handState, byte wingFlutter, byte grabPos, byte punchState,
        byte model
) {
    /**
     * CODEC pairs write and read, which must list the fields in the same order and widths;
     * changing one without the other shifts every later field on decode.
     */
    public static final StreamCodec<FriendlyByteBuf, MarioPose> CODEC = StreamCodec.of(MarioPose::write, MarioPose::read);

    private static void write(FriendlyByteBuf buf, MarioPose pose) {
        // Each pose has a fixed size: 3 floats and 1 int take 16 bytes, 13 shorts take 26, and 7
        // bytes follow, 49 bytes in all.
        buf.writeFloat(pose.offsetX).writeFloat(pose.offsetY).writeFloat(pose.offsetZ);
        buf.writeInt(pose.action);
        buf.writeShort(pose.angleX).writeShort(pose.angleY).writeShort(pose.angleZ);
        buf.writeShort(pose.animId).writeShort(pose.animYTrans).writeShort(pose.animFrame).writeShort(pose.modelState);
        buf.writeShort(pose.torsoX).writeShort(pose.torsoY).writeShort(pose.torsoZ);
        buf.writeShort(pose.headX).writeShort(pose.headY).writeShort(pose.headZ);
        buf.writeByte(pose.capState).writeByte(pose.eyeState).writeByte(pose.handState)
                .writeByte(pose.wingFlutter).writeByte(pose.grabPos).writeByte(pose.punchState)
                .writeByte(pose.model);
    }

    private static MarioPose read(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads run in the constructor's component
        // order, which matches the order in write.
        return new MarioPose(
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readInt(),
                buf.readShort(), buf.readShort(), buf.readShort(),
                buf.readShort(), buf.readShort(), buf.readShort(), buf.readShort(),
                buf.readShort(), buf.readShort(), buf.readShort(),
                buf.readShort(), buf.readShort(), buf.readShort(),
                buf.readByte(), buf.readByte(), buf.readByte(),
                buf.readByte(), buf.readByte(), buf.readByte(),
                buf.readByte());
    }

    /** The same pose with another model. */
    public MarioPose withModel(byte newModel) {
        // A record cannot be changed, so a new one is built with every other component copied as
        // is.
        return new MarioPose(offsetX, offsetY, offsetZ, action, angleX, angleY, angleZ, animId, animYTrans, animFrame,
                modelState, torsoX, torsoY, torsoZ, headX, headY, headZ, capState, eyeState, handState, wingFlutter,
                grabPos, punchState, newModel);
    }

    /**
     * The int model is narrowed to a byte, so only its low 8 bits survive; for example 300 becomes
     * 44. The offset, angle, torsoAngle and headAngle arrays must each hold at least three
     * elements.
     */
    public static MarioPose of(SM64MarioPose pose, int model) {
        return new MarioPose(
                pose.offset[0], pose.offset[1], pose.offset[2], pose.action,
                pose.angle[0], pose.angle[1], pose.angle[2],
                pose.animID, pose.animYTrans, pose.animFrame, pose.modelState,
                pose.torsoAngle[0], pose.torsoAngle[1], pose.torsoAngle[2],
                pose.headAngle[0], pose.headAngle[1], pose.headAngle[2],
                pose.capState, pose.eyeState, pose.handState, pose.wingFlutter, pose.grabPos, pose.punchState,
                (byte) model);
    }

    /**
     * Copies every field except model. The offset, angle, torsoAngle and headAngle arrays of target
     * must each hold at least three elements.
     */
    public void into(SM64MarioPose target) {
        target.offset[0] = offsetX;
        target.offset[1] = offsetY;
        target.offset[2] = offsetZ;
        target.action = action;
        target.angle[0] = angleX;
        target.angle[1] = angleY;
        target.angle[2] = angleZ;
        target.animID = animId;
        target.animYTrans = animYTrans;
        target.animFrame = animFrame;
        target.modelState = modelState;
        target.torsoAngle[0] = torsoX;
        target.torsoAngle[1] = torsoY;
        target.torsoAngle[2] = torsoZ;
        target.headAngle[0] = headX;
        target.headAngle[1] = headY;
        target.headAngle[2] = headZ;
        target.capState = capState;
        target.eyeState = eyeState;
        target.handState = handState;
        target.wingFlutter = wingFlutter;
        target.grabPos = grabPos;
        target.punchState = punchState;
    }
}
