package com.torrivio.retro64plus.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

// A thin facade over the GUI drawing calls, so the HUDs and screens stay free of version details.
public final class GuiDraw {

    private GuiDraw() {}

    // The GUI pipelines blend textured quads themselves, so the brackets around HUD drawing have
    // nothing left to switch.
    public static void blend(boolean on) {
    }

    public static void push(GuiGraphicsExtractor graphics) {
        graphics.pose().pushMatrix();
    }

    public static void pop(GuiGraphicsExtractor graphics) {
        graphics.pose().popMatrix();
    }

    public static void translate(GuiGraphicsExtractor graphics, float x, float y) {
        graphics.pose().translate(x, y);
    }

    public static void scale(GuiGraphicsExtractor graphics, float x, float y) {
        graphics.pose().scale(x, y);
    }

    // A w x h region of a texW x texH texture, from (u, v), drawn at (x, y).
    public static void blit(GuiGraphicsExtractor graphics, Identifier texture, int x, int y, float u, float v,
            int w, int h, int texW, int texH) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, v, w, h, texW, texH);
    }

    // A sprite from the GUI atlas, by its id there (e.g. hud/heart/absorbing_full).
    public static void sprite(GuiGraphicsExtractor graphics, Identifier sprite, int x, int y, int w, int h) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, w, h);
    }

    // Colors are ARGB.
    public static void text(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int color) {
        graphics.text(font, text, x, y, color);
    }

    public static void text(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int color,
            boolean shadow) {
        graphics.text(font, text, x, y, color, shadow);
    }

    // Centred on x.
    public static void centered(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int color) {
        graphics.centeredText(font, text, x, y, color);
    }

    public static void centered(GuiGraphicsExtractor graphics, Font font, FormattedCharSequence text, int x, int y,
            int color) {
        graphics.centeredText(font, text, x, y, color);
    }

    // The item with its count and durability bar.
    public static void item(GuiGraphicsExtractor graphics, Font font, ItemStack stack, int x, int y) {
        graphics.item(stack, x, y);
        graphics.itemDecorations(font, stack, x, y);
    }

    // Shown after everything else this frame.
    public static void itemTooltip(GuiGraphicsExtractor graphics, Font font, ItemStack stack, int x, int y) {
        graphics.setTooltipForNextFrame(font, stack, x, y);
    }
}
