/*
 * JNA maps this class onto a native struct in the FieldOrder sequence, so reordering or retyping a
 * field shifts every field after it.
 */
package com.torrivio.retro64plus.sm64.lib;

import com.sun.jna.Structure;

/** A character's state after a tick. */
@Structure.FieldOrder({ "position", "velocity", "faceAngle", "health", "action", "flags", "particleFlags",
        "invincTimer" })
public class SM64MarioState extends Structure {
    public float[] position = new float[3];
    public float[] velocity = new float[3];
    public float faceAngle;
    public short health;
    public int action;
    public int flags;
    public int particleFlags;
    public short invincTimer;
}
