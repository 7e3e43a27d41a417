// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.EntityRenderState: what an entity renderer draws from.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    public double x, y, z;
    public float ageInTicks;
    public int lightCoords;
    public float shadowRadius;
    public float shadowStrength;
}
