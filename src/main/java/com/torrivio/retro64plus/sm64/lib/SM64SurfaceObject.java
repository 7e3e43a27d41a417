package com.torrivio.retro64plus.sm64.lib;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/**
 * A movable collision object: its transform and a pointer to
 * {@code surfaceCount} native surfaces.
 */
@Structure.FieldOrder({ "transform", "surfaceCount", "surfaces" })
public class SM64SurfaceObject extends Structure {
    // ByValue places the transform's six floats inline at the start of the native struct.
    public SM64ObjectTransform.ByValue transform = new SM64ObjectTransform.ByValue();
    public int surfaceCount;
    // This must point to surfaceCount contiguous native surfaces.
    public Pointer surfaces;
}
