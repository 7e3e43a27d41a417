// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: records what the GUI draws (fills, text, blits, items).
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    /** One drawn element at its on-screen position (the pose applied). subject: the shadow flag of text, the uv
     *  rectangle (0..1) of a blit, the stack of an item or tooltip, the render state of a preview; else null. */
    public record Drawn(Kind kind, float x, float y, float width, float height, int color, @Nullable String text,
            @Nullable Identifier texture, @Nullable Object subject) {}

    public enum Kind { FILL, TEXT, BLIT, SPRITE, ITEM, ITEM_DECORATIONS, TOOLTIP, ENTITY }

    public final List<Drawn> drawn = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int width;
    private final int height;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    private void add(Kind kind, float x, float y, float w, float h, int color, @Nullable String text,
            @Nullable Identifier texture, @Nullable Object subject) {
        var at = pose.transformPosition(x, y, new Vector2f());
        var size = pose.transformDirection(w, h, new Vector2f());
        drawn.add(new Drawn(kind, at.x, at.y, size.x, size.y, color, text, texture, subject));
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        add(Kind.FILL, Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0), argb, null, null, null);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        add(Kind.TEXT, x, y, font.width(text), font.lineHeight, color, text, null, shadow);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, Font.plain(text), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, Font.plain(text), x, y, color, true);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        centeredText(font, Font.plain(text), x, y, color);
    }

    /** Draws the w x h region at (u, v) of a texW x texH texture. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
            int texW, int texH) {
        // The pipeline argument is ignored, so the record does not show which pipeline a blit
        // used.
        add(Kind.BLIT, x, y, w, h, 0xFFFFFFFF, null, texture, new float[] {u / texW, v / texH, (u + w) / texW, (v + h) / texH});
    }

    /**
     * The pipeline is ignored here too, and the sprite is recorded as one rectangle, whereas
     * Minecraft may tile or nine-slice a sprite according to its metadata.
     */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int w, int h) {
        add(Kind.SPRITE, x, y, w, h, 0xFFFFFFFF, null, sprite, null);
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) add(Kind.ITEM, x, y, 16, 16, 0xFFFFFFFF, null, null, stack);
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the stack is recorded; Minecraft draws its count, durability bar and cooldown
        // overlay. The font is unused.
        if (!stack.isEmpty()) add(Kind.ITEM_DECORATIONS, x, y, 16, 16, 0xFFFFFFFF, null, null, stack);
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        // Only the hover name is kept, as one line, whereas Minecraft shows every tooltip line of
        // the stack.
        var name = stack.getHoverName().getString();
        add(Kind.TOOLTIP, x + 12, y - 12, font.width(name), font.lineHeight, 0xFFFFFFFF, name, null, stack);
    }

    /** An entity preview in the box x0..x1, y0..y1, turned by yaw and pitch (radians): its extracted state,
     *  submitted after the GUI by the game renderer. */
    public void entity(EntityRenderState state, int x0, int y0, int x1, int y1, int scale, float yaw, float pitch) {
        // The scale, yaw and pitch are not recorded.
        add(Kind.ENTITY, x0, y0, x1 - x0, y1 - y0, 0xFFFFFFFF, null, null, state);
    }
}
