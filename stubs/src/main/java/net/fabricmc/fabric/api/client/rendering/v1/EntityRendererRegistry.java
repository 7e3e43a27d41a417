// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRendererRegistry {
    private EntityRendererRegistry() {}

    /** Hands the provider to the game's own renderer table, as Fabric does. */
    public static <E extends Entity> void register(EntityType<? extends E> type,
                                                   EntityRendererProvider<E> provider) {
        EntityRenderers.register(type, provider);
    }
}
