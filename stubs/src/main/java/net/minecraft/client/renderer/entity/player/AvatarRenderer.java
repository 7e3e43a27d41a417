// Stand-in for Minecraft's net.minecraft.client.renderer.entity.player.AvatarRenderer: the player renderer. Its model
// is a plain player-sized box in the player's skin.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Avatar;

public class AvatarRenderer<AvatarlikeEntity extends Avatar & ClientAvatarEntity>
        extends EntityRenderer<AvatarlikeEntity, AvatarRenderState> {
    private static final float[] MIN = {-0.3F, 0.0F, -0.3F}, MAX = {0.3F, 1.8F, 0.3F};

    /**
     * slimSteve is ignored here; Minecraft picks the slim-armed model from it.
     */
    public AvatarRenderer(EntityRendererProvider.Context context, boolean slimSteve) {
        super(context);
        this.shadowRadius = 0.5F;
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(AvatarlikeEntity entity, AvatarRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Only the skin is added; Minecraft also copies the pose, arms and held items into the
        // state.
        state.skin = entity.getSkin();
    }

    /** Submits the model: the box's six faces, four corners each. */
    @Override
    public void submit(AvatarRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // No layers follow, so armour, held items and capes are never drawn, unlike Minecraft.
        collector.submitCustomGeometry(pose, RenderTypes.entityCutoutNoCull(state.skin.body().texturePath()), (last, out) -> {
            for (Direction face : Direction.values()) {
                int a = face.getAxis().ordinal(), b = (a + 1) % 3, c = (a + 2) % 3;
                boolean positive = face.getStepX() + face.getStepY() + face.getStepZ() > 0;
                for (int i = 0; i < 4; i++) {
                    float[] p = new float[3];
                    p[a] = positive ? MAX[a] : MIN[a];
                    p[b] = i == 1 || i == 2 ? MAX[b] : MIN[b];
                    p[c] = i >= 2 ? MAX[c] : MIN[c];
                    out.addVertex(last, p[0], p[1], p[2]).setColor(-1).setUv(i == 1 || i == 2 ? 1 : 0, i >= 2 ? 1 : 0)
                            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(state.lightCoords)
                            .setNormal(last, face.getStepX(), face.getStepY(), face.getStepZ());
                }
            }
        });
        super.submit(state, pose, collector, camera);
    }
}
