// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape: a shape made of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

/**
 * Final and box-list based, unlike Minecraft's abstract, voxel-grid VoxelShape.
 */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public VoxelShape move(double dx, double dy, double dz) {
        List<AABB> moved = new ArrayList<>(boxes.size());
        for (AABB box : boxes) moved.add(box.move(dx, dy, dz));
        return new VoxelShape(moved);
    }
}
