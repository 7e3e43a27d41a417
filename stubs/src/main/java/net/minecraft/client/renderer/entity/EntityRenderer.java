// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer: extracts an entity's state and submits it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    /** Packed light of block light 15 and sky light 15. */
    public static final int FULL_BRIGHT = pack(15, 15);

    protected float shadowRadius;
    protected float shadowStrength = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    public abstract S createRenderState();

    /** Makes and fills a state for one frame. */
    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ, float partialTick) {
        return frustum.isVisible(entity.getBoundingBox().inflate(0.5));
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        state.x = Mth.lerp(partialTick, entity.xo, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yo, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        state.ageInTicks = entity.tickCount + partialTick;
        var pos = BlockPos.containing(entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ());
        state.lightCoords = pack(getBlockLightLevel(entity, pos), getSkyLightLevel(entity, pos));
        state.shadowRadius = shadowRadius;
        state.shadowStrength = shadowStrength;
    }

    /** The stand-in world has no light sources: block light is 0 (15 while burning). */
    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return entity.isOnFire() ? 15 : 0;
    }

    /** The stand-in world has no light engine and an open sky: full sky light. */
    protected int getSkyLightLevel(T entity, BlockPos pos) {
        return 15;
    }

    /** Name tags and leashes are not drawn by the stand-in. */
    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
    }
}
