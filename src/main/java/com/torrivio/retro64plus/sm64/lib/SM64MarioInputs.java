package com.torrivio.retro64plus.sm64.lib;

import com.sun.jna.Structure;

/** What a character is told each tick: the stick, the camera and the three buttons. */
@Structure.FieldOrder({ "camLookX", "camLookZ", "stickX", "stickY", "buttonA", "buttonB", "buttonZ",
        "cameraPosition" })
public class SM64MarioInputs extends Structure {
    public float camLookX;
    public float camLookZ;
    public float stickX;
    public float stickY;
    public byte buttonA;
    public byte buttonB;
    public byte buttonZ;
    public float[] cameraPosition = new float[3];
}
