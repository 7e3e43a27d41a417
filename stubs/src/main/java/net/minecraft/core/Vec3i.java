// Stand-in for Minecraft's net.minecraft.core.Vec3i: an integer position or vector.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    protected void setX(int x) { this.x = x; }
    protected void setY(int y) { this.y = y; }
    protected void setZ(int z) { this.z = z; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && x == v.getX() && y == v.getY() && z == v.getZ();
    }

    @Override public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override
    public int compareTo(Vec3i o) {
        return y != o.getY() ? Integer.compare(y, o.getY())
                : z != o.getZ() ? Integer.compare(z, o.getZ()) : Integer.compare(x, o.getX());
    }

    /**
     * Prints [x, y, z]; Minecraft prints the class name with x=, y=, z= fields.
     */
    @Override public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }
}
