// Stand-in for Minecraft's net.minecraft.world.phys.shapes.Shapes: the empty and full-block shapes, and shapes from boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private Shapes() {
    }

    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape create(AABB box) {
        return new VoxelShape(List.of(box));
    }

    /** Whether the shape fills its whole block cell. */
    public static boolean isFullBlock(VoxelShape shape) {
        if (shape == BLOCK) return true;
        if (shape.toAabbs().size() != 1) return false;
        AABB b = shape.toAabbs().getFirst();
        return b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1;
    }
}
