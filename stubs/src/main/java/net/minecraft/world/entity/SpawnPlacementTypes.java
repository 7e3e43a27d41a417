// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacementTypes: the built-in placement types.
package net.minecraft.world.entity;

public final class SpawnPlacementTypes {
    public static final SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
    /** A solid block below, and room at the spot and above it. */
    public static final SpawnPlacementType ON_GROUND = (level, pos, type) ->
            level.getBlockState(pos.below()).isCollisionShapeFullBlock(level, pos.below())
                    && !level.getBlockState(pos).isCollisionShapeFullBlock(level, pos)
                    && !level.getBlockState(pos.above()).isCollisionShapeFullBlock(level, pos.above());

    private SpawnPlacementTypes() {
    }
}
