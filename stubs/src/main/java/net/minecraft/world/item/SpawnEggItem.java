// Stand-in for Minecraft's net.minecraft.world.item.SpawnEggItem: an item that spawns the mob type in its properties.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> type;

    public SpawnEggItem(Properties properties) {
        super(properties);
        if (properties.spawnEggType == null) throw new IllegalArgumentException("Spawn egg without an entity type");
        this.type = properties.spawnEggType;
    }

    public EntityType<? extends Mob> getType() {
        return this.type;
    }
}
