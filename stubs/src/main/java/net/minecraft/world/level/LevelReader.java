// Stand-in for Minecraft's net.minecraft.world.level.LevelReader: block reads plus collision queries.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Block collisions ignore the entity argument here, while Minecraft uses it to choose each block's
 * collision context.
 */
public interface LevelReader extends BlockGetter {
    int getMinY();

    int getHeight(Heightmap.Types type, int x, int z);

    /** Collision shapes of the blocks the box reaches, moved to world coordinates. */
    default Iterable<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
            VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
            if (!shape.isEmpty()) shapes.add(shape.move(pos.getX(), pos.getY(), pos.getZ()));
        }
        return shapes;
    }

    /**
     * Only block shapes count here; Minecraft also checks entity collisions and the world border.
     */
    default boolean noCollision(@Nullable Entity entity, AABB box) {
        for (VoxelShape shape : getBlockCollisions(entity, box)) {
            for (AABB part : shape.toAabbs()) {
                if (part.intersects(box)) return false;
            }
        }
        return true;
    }

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }
}
