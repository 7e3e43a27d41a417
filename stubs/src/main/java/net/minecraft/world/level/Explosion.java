// Stand-in for Minecraft's net.minecraft.world.level.Explosion: a blast's centre and radius.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

public interface Explosion {
    Vec3 center();

    float radius();
}
