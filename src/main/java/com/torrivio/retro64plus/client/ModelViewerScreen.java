package com.torrivio.retro64plus.client;

import com.torrivio.retro64plus.sm64.RomModels;

import net.minecraft.class_2561;
import net.minecraft.class_308;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4608;

import org.joml.Matrix3f;
import org.joml.Quaternionf;

final class ModelViewerScreen extends class_437 {
    private static final float UNITS = 150f;

    private int ticks;

    ModelViewerScreen() {
        super(class_2561.method_43470("ROM models"));
    }

    @Override
    public void method_25393() {
        ticks++;
    }

    @Override
    public void method_25394(class_332 gg, int mouseX, int mouseY, float partialTick) {
        gg.method_25294(0, 0, field_22789, field_22790, 0xFF3A6EA5);
        RomModels.Kind[] kinds = RomModels.Kind.values();
        int columns = 5;
        float time = ticks + partialTick;
        // The cell size is the smaller of column width and half the height, times 0.55. For an
        // 800x400 screen, min(160, 200) * 0.55 = 88.
        float cell = Math.min(field_22789 / (float) columns, field_22790 / 2f) * 0.55f;

        class_308.method_34742();
        for (int i = 0; i < kinds.length; i++) {
            RomModels.Model model = RomModelRenderer.model(kinds[i]);
            // The grid is five columns by two rows, so only the first ten kinds land on screen.
            // Index 7 goes to column 2 of row 1.
            float cx = (i % columns + 0.5f) * field_22789 / columns;
            float cy = (i / columns + 0.5f) * field_22790 / 2f;
            // The label is drawn before the null check, so kinds without a model still show their
            // name.
            gg.method_25300(field_22793, kinds[i].name().toLowerCase(), (int) cx, (int) (cy + cell * 0.7f),
                    0xFFFFFF);
            if (model == null) continue;
            class_4587 pose = gg.method_51448();
            pose.method_22903();
            pose.method_46416(cx, cy, 200f);
            // With cell 88 and the default fit of 1.3, the scale is 88 / 150 * 1.3, about 0.76.
            float scale = cell / UNITS * fit(kinds[i]);
            // The negative Y scale mirrors the model vertically.
            pose.method_22905(scale, -scale, scale);
            Quaternionf turn = new Quaternionf().rotateX((float) Math.toRadians(15))
                    .rotateY((float) Math.toRadians(30 + time * 3f));
            pose.method_22907(turn);
            RomModels.Animation animation = model.animations().isEmpty() ? null : model.animations().get(0);
            RomModelRenderer.render(model, animation, time * 1.5f, 0, pose,
                    Draw.of(gg.method_51450()), 0xF000F0, class_4608.field_21444, 1f,
                    new Matrix3f().set(turn));
            gg.method_51452();
            pose.method_22909();
        }
        class_308.method_24211();
    }

    private static float fit(RomModels.Kind kind) {
        return switch (kind) {
            case BOBOMB, STAR, KOOPA_SHELL -> 0.9f;
            case CHAIN_CHOMP -> 0.4f;
            case WOODEN_POST -> 0.3f;
            default -> 1.3f;
        };
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
