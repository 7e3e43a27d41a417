// Stand-in for Minecraft's net.minecraft.world.item.SpawnEggItem: an item that spawns the mob type in its properties.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.context.UseOnContext;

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

    /** Spawns the mob on the clicked face (in the clicked block when it has no collision) and uses up one egg. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos pos = context.getClickedPos();
        if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) pos = pos.relative(context.getClickedFace());
        if (this.type.spawn(level, pos, EntitySpawnReason.SPAWN_ITEM_USE) != null) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
