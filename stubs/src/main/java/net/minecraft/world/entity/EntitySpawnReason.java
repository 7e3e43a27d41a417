// Stand-in for Minecraft's net.minecraft.world.entity.EntitySpawnReason: why an entity was spawned.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL,
    CHUNK_GENERATION,
    SPAWNER,
    STRUCTURE,
    SPAWN_ITEM_USE,
    COMMAND,
    LOAD
}
