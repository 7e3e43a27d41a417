package com.torrivio.retro64plus.sm64.lib;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/**
 * Native triangle output buffers for a rendered character.
 */
@Structure.FieldOrder({ "position", "normal", "color", "uv", "numTrianglesUsed" })
public class SM64MarioGeometryBuffers extends Structure {
    /** 2040 triangles × 3 vertices (GEO_MAX_TRIANGLES). */
    public static final int VERTICES = 6120;

    // Each buffer holds 6120 vertices × 3 floats × 4 bytes = 73,440 bytes, and uv holds 2 floats
    // per vertex, which is 48,960 bytes. These fields keep the native memory reachable for as long
    // as this structure is.
    public Pointer position = new Memory(VERTICES * 3 * 4L);
    public Pointer normal = new Memory(VERTICES * 3 * 4L);
    public Pointer color = new Memory(VERTICES * 3 * 4L);
    public Pointer uv = new Memory(VERTICES * 2 * 4L);
    public short numTrianglesUsed;

    /** Triangle count used by the latest render call (unsigned 16-bit). */
    public int triangles() {
        return Short.toUnsignedInt(numTrianglesUsed);
    }
}
