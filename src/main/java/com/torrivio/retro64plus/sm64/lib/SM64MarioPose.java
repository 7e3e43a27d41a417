/*
 * Mirrors a native pose record field for field, so JNA lays it out in exactly the FieldOrder
 * sequence and the native side reads and writes each value by its position.
 */
package com.torrivio.retro64plus.sm64.lib;

import com.sun.jna.Structure;

/**
 * Native pose snapshot of a character, as filled by sm64_mChar_get_pose and
 * consumed by sm64_mChar_render_pose.
 */
@Structure.FieldOrder({ "offset", "action", "angle", "animID", "animYTrans", "animFrame",
        "modelState", "torsoAngle", "headAngle", "capState", "eyeState",
        "handState", "wingFlutter", "grabPos", "punchState" })
public class SM64MarioPose extends Structure {
    // JNA sizes inline arrays from these initial lengths, so giving an array another length shifts
    // every later field.
    public float[] offset = new float[3];
    public int action;
    public short[] angle = new short[3];
    public short animID;
    public short animYTrans;
    public short animFrame;
    public short modelState;
    public short[] torsoAngle = new short[3];
    public short[] headAngle = new short[3];
    public byte capState;
    public byte eyeState;
    public byte handState;
    public byte wingFlutter;
    public byte grabPos;
    public byte punchState;
}
