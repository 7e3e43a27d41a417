// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: the camera, the frame buffer and each frame:
// the registered renderers for what is in view, then the HUD and the screen (recorded, not drawn).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    /** The renderers made at the start from what the loaders registered. */
    public Map<EntityType<?>, EntityRenderer<?, ?>> entityRenderers = Map.of();
    public Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> blockEntityRenderers = Map.of();
    /** The game's own player renderers, by arm model: players are drawn by these, not by a registered one. */
    public Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers = Map.of();
    /** What the last frame submitted, and its HUD and screen. */
    public SubmitNodeCollector lastFrame = new SubmitNodeCollector();
    public GuiGraphicsExtractor lastGui = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);

    public Camera mainCamera() {
        return mainCamera;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public void createRenderers() {
        entityRenderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
        blockEntityRenderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());
        var context = new EntityRendererProvider.Context();
        playerRenderers = Map.of(PlayerModelType.WIDE, new AvatarRenderer<>(context, false),
                PlayerModelType.SLIM, new AvatarRenderer<>(context, true));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void render(Minecraft mc, float partialTick) {
        var collector = new SubmitNodeCollector();
        var graphics = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        if (mc.level != null && mc.player != null) {
            setupCamera(mc.player, mc.options.getCameraType(), partialTick);
            renderLevel(mc, collector, partialTick);
            mc.gui.hud.extractRenderState(graphics, runsNormally -> partialTick);
        }
        var screen = mc.gui.screen();
        if (screen != null) screen.extractRenderState(graphics, -1, -1, partialTick);
        // Entity previews were extracted with the GUI; they are submitted after it (no pixels: at the origin).
        for (var drawn : graphics.drawn) {
            if (drawn.subject() instanceof EntityRenderState state)
                ((EntityRenderer) getRenderer(state)).submit(state, new PoseStack(), collector, new CameraRenderState());
        }
        lastFrame = collector;
        lastGui = graphics;
    }

    /** The renderer of an entity: players by their skin's arm model, the rest by type. */
    public EntityRenderer<?, ?> getRenderer(Entity entity) {
        return entity instanceof AbstractClientPlayer player ? playerRenderers.get(player.getSkin().model()) : entityRenderers.get(entity.getType());
    }

    private EntityRenderer<?, ?> getRenderer(EntityRenderState state) {
        return state instanceof AvatarRenderState avatar ? playerRenderers.get(avatar.skin.model()) : entityRenderers.get(state.entityType);
    }

    /** At the eyes in first person; four blocks back (or in front, turned round) in third. */
    private void setupCamera(Entity player, CameraType type, float partialTick) {
        float yRot = Mth.lerp(partialTick, player.yRotO, player.getYRot());
        float xRot = Mth.lerp(partialTick, player.xRotO, player.getXRot());
        if (type == CameraType.THIRD_PERSON_FRONT) {
            yRot += 180;
            xRot = -xRot;
        }
        mainCamera.setRotation(yRot, xRot);
        var eyes = player.getPosition(partialTick).add(0, player.getEyeY() - player.getY(), 0);
        var look = mainCamera.forwardVector();
        // The third-person camera always sits a full four blocks out, where the game pulls it
        // closer when blocks are in the way.
        double back = type == CameraType.FIRST_PERSON ? 0 : -4;
        mainCamera.setPosition(eyes.add(look.x() * back, look.y() * back, look.z() * back));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderLevel(Minecraft mc, SubmitNodeCollector collector, float partialTick) {
        Vec3 cam = mainCamera.position();
        // The field of view is fixed at 70 degrees and the aspect at 854 by 480; the game takes
        // its FOV option and the window's size.
        var frustum = new Frustum(new Matrix4f().perspective((float) Math.toRadians(70), 854F / 480F, 0.05F, 512F)
                .rotate(mainCamera.rotation().conjugate(new Quaternionf())));
        frustum.prepare(cam.x, cam.y, cam.z);
        var camera = new CameraRenderState();
        camera.pos = cam;
        camera.orientation.set(mainCamera.rotation());
        for (Entity entity : mc.level.getAllEntities()) {
            if (entity == mc.player && mc.options.getCameraType() == CameraType.FIRST_PERSON) continue;
            EntityRenderer renderer = getRenderer(entity);
            if (renderer == null || !renderer.shouldRender(entity, frustum, cam.x, cam.y, cam.z, partialTick)) continue;
            var state = renderer.createRenderState(entity, partialTick);
            var pose = new PoseStack();
            pose.translate(state.x - cam.x, state.y - cam.y, state.z - cam.z);
            renderer.submit(state, pose, collector, camera);
        }
        for (BlockEntity blockEntity : mc.level.getBlockEntities()) {
            BlockEntityRenderer renderer = blockEntityRenderers.get(blockEntity.getType());
            var pos = blockEntity.getBlockPos();
            if (renderer == null || !renderer.shouldRenderOffScreen() && !frustum.isVisible(new AABB(pos))) continue;
            var state = renderer.createRenderState();
            // No block-breaking progress is passed, where the game passes the crumbling overlay of
            // a block being broken.
            renderer.extractRenderState(blockEntity, state, partialTick, cam, null);
            var pose = new PoseStack();
            pose.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
            renderer.submit(state, pose, collector, camera);
        }
    }
}
