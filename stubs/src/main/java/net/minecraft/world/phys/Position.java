// Stand-in for Minecraft's Position: a point in the world (x, y, z).
package net.minecraft.world.phys;

public interface Position {
    double x();

    double y();

    double z();
}
