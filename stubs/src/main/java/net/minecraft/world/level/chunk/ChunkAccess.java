// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess: a chunk's position and the structures starting in it.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkAccess {
    private final ChunkPos pos;
    private final Map<Structure, StructureStart> starts = new HashMap<>();

    public ChunkAccess(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public Map<Structure, StructureStart> getAllStarts() {
        // Returns the live, writable map, where the game returns an unmodifiable view.
        return starts;
    }
}
