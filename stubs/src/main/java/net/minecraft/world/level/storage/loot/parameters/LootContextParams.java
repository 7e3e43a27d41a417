// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParams: keys of a loot roll's context.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Only two keys; Minecraft's class defines many more.
 */
public final class LootContextParams {
    private LootContextParams() {
    }

    public static final ContextKey<Entity> THIS_ENTITY = new ContextKey<>(Identifier.withDefaultNamespace("this_entity"));
    public static final ContextKey<Vec3> ORIGIN = new ContextKey<>(Identifier.withDefaultNamespace("origin"));
}
