// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureStart: a structure begun in a chunk.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.world.phys.AABB;

public record StructureStart(Structure structure, List<AABB> pieces) {
    /** A start with no pieces is the empty placeholder. */
    public boolean isValid() {
        return !pieces.isEmpty();
    }
}
