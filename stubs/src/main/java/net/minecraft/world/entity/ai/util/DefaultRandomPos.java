// Stand-in for Minecraft's net.minecraft.world.entity.ai.util.DefaultRandomPos: random standable spots near a mob.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return find(mob, horizontal, vertical, null);
    }

    /** A spot on the far side of the mob from avoid. */
    @Nullable
    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 avoid) {
        return find(mob, horizontal, vertical, mob.position().subtract(avoid));
    }

    @Nullable
    private static Vec3 find(PathfinderMob mob, int horizontal, int vertical, @Nullable Vec3 direction) {
        RandomSource random = mob.getRandom();
        Level level = mob.level();
        for (int i = 0; i < 10; i++) {
            int dx = random.nextInt(2 * horizontal + 1) - horizontal;
            int dy = random.nextInt(2 * vertical + 1) - vertical;
            int dz = random.nextInt(2 * horizontal + 1) - horizontal;
            if (direction != null && dx * direction.x + dz * direction.z < 0.0) {
                dx = -dx;
                dz = -dz;
            }
            BlockPos pos = mob.blockPosition().offset(dx, dy, dz);
            // The first fit wins here; Minecraft's search tries ten spots and keeps the one the
            // mob's walk target value rates highest.
            if (level.getBlockState(pos.below()).isCollisionShapeFullBlock(level, pos.below())
                    && !level.getBlockState(pos).isCollisionShapeFullBlock(level, pos)) {
                return Vec3.atBottomCenterOf(pos);
            }
        }
        return null;
    }
}
