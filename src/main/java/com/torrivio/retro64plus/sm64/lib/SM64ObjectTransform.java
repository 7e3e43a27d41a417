package com.torrivio.retro64plus.sm64.lib;

import com.sun.jna.Structure;

/** Position and Euler rotation of a surface object. */
@Structure.FieldOrder({ "position", "eulerRotation" })
public class SM64ObjectTransform extends Structure {
    public float[] position = new float[3];
    public float[] eulerRotation = new float[3];

    // The ByValue form lets a transform be embedded inline in SM64SurfaceObject instead of being
    // referenced through a pointer.
    public static class ByValue extends SM64ObjectTransform implements Structure.ByValue {
    }
}
