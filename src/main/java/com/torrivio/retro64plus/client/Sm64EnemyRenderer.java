/*
 * Draws SM64-style enemy models, with one concrete subclass for each enemy kind. Each subclass
 * supplies per-entity hooks: the model kind, the animation index, the frame, the state, a squash
 * and an optional offset. draw() combines these with the interpolated body yaw, a conversion from
 * model units to blocks, and a death shrink into a single pushed pose. Nothing is drawn when no
 * model is available for the kind, and the pose stack is pushed only after that check, so it stays
 * balanced.
 */
package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.torrivio.retro64plus.enemies.BobombEntity;
import com.torrivio.retro64plus.enemies.GoombaEntity;
import com.torrivio.retro64plus.enemies.KoopaEntity;
import com.torrivio.retro64plus.sm64.RomModels;
import com.torrivio.retro64plus.sm64.Units;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Base renderer for SM64 enemy models: draws the model with the body yaw, the entity's
 * animation frame and state, a squash, and a shrink while dying.
 */
public abstract class Sm64EnemyRenderer<T extends Mob> extends ModEntityRenderer<T> {
    /**
     * This is the default model kind, and subclasses may pick another per entity through kind().
     */
    private final RomModels.Kind kind;
    private final float scale;

    protected Sm64EnemyRenderer(EntityRendererProvider.Context context, RomModels.Kind kind,
            float scale, float shadowRadius) {
        super(context);
        this.kind = kind;
        this.scale = scale;
        // `shadowRadius` is inherited from the base renderer.
        this.shadowRadius = shadowRadius;
    }

    protected RomModels.Kind kind(T entity) {
        return kind;
    }

    protected abstract int animation(T entity);

    protected abstract float frame(T entity, float partialTick);

    protected abstract int animState(T entity);

    /** {horizontal, vertical} scale multipliers. */
    protected float[] squash(T entity, float partialTick) {
        return new float[] {1f, 1f};
    }

    /** An optional world-space offset for the model root. */
    protected Vec3 offset(T entity, float partialTick) {
        return null;
    }

    @Override
    protected void draw(T entity, float partialTick, PoseStack poses, Draw draw, int light) {
        RomModels.Model model = RomModelRenderer.model(kind(entity));
        // Returns before pushPose, so no pose is left pushed.
        if (model == null) return;
        poses.pushPose();
        Vec3 offset = offset(entity, partialTick);
        // The offset is applied before the yaw rotation and the scale, so it is in world-aligned
        // block units.
        if (offset != null) poses.translate(offset.x, offset.y, offset.z);
        poses.rotate(Axis.YP.rotationDegrees(
                -Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot)));
        float unitScale = scale / Units.PER_BLOCK;
        // Death: full size for the first 6 ticks, then shrinks away over the next 14.
        float deathScale = 1f;
        if (entity.deathTime > 0) {
            // The shrink is linear over the 14 ticks after the sixth and stops at 0. For example,
            // at deathTime 13 with a partial tick of 0, the scale is 1 - 7/14 = 0.5. It reaches 0
            // at deathTime 20.
            deathScale = Math.max(0f, 1f - (entity.deathTime + partialTick - 6f) / 14f);
        }
        // Forces full size for deathTime 0 through 6, which overrides the value computed above for
        // the early death ticks.
        if (entity.deathTime <= 6) deathScale = 1f;
        float[] squash = squash(entity, partialTick);
        // The horizontal squash factor scales both x and z, and the vertical factor scales y.
        poses.scale(unitScale * squash[0] * deathScale, unitScale * squash[1] * deathScale, unitScale * squash[0] * deathScale);
        int animation = animation(entity);
        // An animation index beyond the model's list yields null, which is then passed to the
        // renderer.
        RomModels.Animation anim = animation < model.animations().size()
                ? model.animations().get(animation) : null;
        RomModelRenderer.render(model, anim, frame(entity, partialTick), animState(entity),
                poses, draw, light, overlay(entity), 1f);
        poses.popPose();
    }

    /** Goomba: one animation, blinks, flattened when squished. */
    public static final class Goomba extends Sm64EnemyRenderer<GoombaEntity> {
        public Goomba(EntityRendererProvider.Context context) {
            super(context, RomModels.Kind.GOOMBA, 1.5f, 0.45f);
        }

        @Override
        protected int animation(GoombaEntity goomba) {
            return 0;
        }

        @Override
        protected float frame(GoombaEntity goomba, float partialTick) {
            return Mth.lerp(partialTick, goomba.lastAnimFrames, goomba.animFrames);
        }

        @Override
        protected int animState(GoombaEntity goomba) {
            return goomba.blinkTicks > 0 ? 1 : 0;
        }

        @Override
        protected float[] squash(GoombaEntity goomba, float partialTick) {
            // A squished goomba is drawn 1.3 times as wide and a quarter as tall.
            return goomba.squished() ? new float[] {1.3f, 0.25f} : new float[] {1f, 1f};
        }
    }

    /** Bob-omb: held animation while carried, eyes shut and swelling before it blows. */
    public static final class Bobomb extends Sm64EnemyRenderer<BobombEntity> {
        public Bobomb(EntityRendererProvider.Context context) {
            super(context, RomModels.Kind.BOBOMB, 1f, 0.4f);
        }

        @Override
        protected int animation(BobombEntity bobomb) {
            // Animation 1 is used while held and animation 0 otherwise.
            return bobomb.held() ? 1 : 0;
        }

        @Override
        protected float frame(BobombEntity bobomb, float partialTick) {
            return Mth.lerp(partialTick, bobomb.lastAnimFrames, bobomb.animFrames);
        }

        @Override
        protected int animState(BobombEntity bobomb) {
            return bobomb.eyesShut() ? 1 : 0;
        }

        @Override
        protected float[] squash(BobombEntity bobomb, float partialTick) {
            float swell = bobomb.swell() > 0
                    ? 1f + Math.min(1f, (bobomb.swell() + partialTick) / 3f) : 1f;
            return new float[] {swell, swell};
        }

        /** While held, the model is drawn at Mario's hold position instead of the entity's. */
        @Override
        protected Vec3 offset(BobombEntity bobomb, float partialTick) {
            Vec3 held = LocalMario.heldBobombPosition(bobomb.getId(), partialTick);
            // Subtracting the interpolated entity position gives a translation from the entity's
            // render origin to the hold point. When the bob-omb is not held, the result is null
            // and no offset is applied.
            return held == null ? null : held.subtract(bobomb.getPosition(partialTick));
        }
    }

    /** Koopa: shelled or shellless model, animation chosen by the entity, blinks, squish. */
    public static final class Koopa extends Sm64EnemyRenderer<KoopaEntity> {
        public Koopa(EntityRendererProvider.Context context) {
            super(context, RomModels.Kind.KOOPA_WITH_SHELL, 2f, 0.7f);
        }

        @Override
        protected RomModels.Kind kind(KoopaEntity koopa) {
            // This overrides the constructor's default, so the model switches as soon as the koopa
            // loses its shell.
            return koopa.shelled() ? RomModels.Kind.KOOPA_WITH_SHELL
                    : RomModels.Kind.KOOPA_WITHOUT_SHELL;
        }

        @Override
        protected int animation(KoopaEntity koopa) {
            // The animation index comes straight from the entity, and draw() passes null if it is
            // out of range.
            return koopa.animation;
        }

        @Override
        protected float frame(KoopaEntity koopa, float partialTick) {
            return Mth.lerp(partialTick, koopa.lastAnimFrames, koopa.animFrames);
        }

        @Override
        protected int animState(KoopaEntity koopa) {
            return koopa.blinkTicks > 0 ? 1 : 0;
        }

        @Override
        protected float[] squash(KoopaEntity koopa, float partialTick) {
            return koopa.squished() ? new float[] {1.3f, 0.25f} : new float[] {1f, 1f};
        }
    }
}
