package com.torrivio.retro64plus.sm64.lib;

import com.sun.jna.Structure;

/** A collision triangle: type/force/terrain shorts and 3 vertices × xyz as ints. */
@Structure.FieldOrder({ "type", "force", "terrain", "vertices" })
public class SM64Surface extends Structure {
    public short type;
    public short force;
    public short terrain;
    // Vertex i occupies indices 3i to 3i + 2 (x, y, z).
    public int[] vertices = new int[9];
}
