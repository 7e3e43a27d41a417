/*
 * Wraps a few client rendering calls: dynamic textures, optionally with a nearest-filtered sampler
 * that repeats or clamps per axis, and NativeImage pixel reads, writes, fills and alpha blends in
 * ABGR order. It also reads HUD visibility and the camera rotation. The fill and blend helpers go
 * through setPixelAbgr and getPixelAbgr, so every write uses the same byte order.
 */
package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;

import org.joml.Quaternionf;

// A thin facade over renderer APIs so the renderers stay free of version details.
public final class ClientCompat {

    private ClientCompat() {}

    public static DynamicTexture texture(String debugLabel, NativeImage image) {
        return new DynamicTexture(() -> debugLabel, image);
    }

    // Nearest-filtered texture that repeats or clamps on each axis.
    public static DynamicTexture texture(String debugLabel, NativeImage image, boolean repeatU, boolean repeatV) {
        // An anonymous subclass swaps in its own sampler from an instance initializer, which runs
        // after the DynamicTexture constructor.
        return new DynamicTexture(() -> debugLabel, image) {
            {
                this.sampler = RenderSystem.getSamplerCache().getSampler(
                        repeatU ? AddressMode.REPEAT : AddressMode.CLAMP_TO_EDGE,
                        repeatV ? AddressMode.REPEAT : AddressMode.CLAMP_TO_EDGE,
                        FilterMode.NEAREST, FilterMode.NEAREST, false);
            }
        };
    }

    // Pixels are written as ABGR ints.
    public static void setPixelAbgr(NativeImage image, int x, int y, int abgr) {
        image.setPixelABGR(x, y, abgr);
    }

    public static int getPixelAbgr(NativeImage image, int x, int y) {
        int argb = image.getPixel(x, y);
        // getPixel gives ARGB; swapping the low and third bytes while keeping alpha and green
        // gives ABGR, so 0xAARRGGBB becomes 0xAABBGGRR.
        return (argb & 0xFF00FF00) | ((argb & 0xFF) << 16) | ((argb >>> 16) & 0xFF);
    }

    public static void fillAbgr(NativeImage image, int x, int y, int w, int h, int abgr) {
        for (int py = y; py < y + h; ++py) {
            for (int px = x; px < x + w; ++px) {
                setPixelAbgr(image, px, py, abgr);
            }
        }
    }

    // Blends one ABGR colour over the existing pixel.
    public static void blendAbgr(NativeImage image, int x, int y, int abgr) {
        int under = getPixelAbgr(image, x, y);
        float a = (abgr >>> 24) / 255.0F;
        float ua = (under >>> 24) / 255.0F;
        float keep = 1.0F - a;
        // Source-over blending: the new colour covers a share a and the old pixel keeps 1 - a.
        // Half-transparent red 255 over red 0 gives 127.5, stored as 127.
        int outA = channel(a + ua * keep);
        int outB = channel(((abgr >>> 16) & 0xFF) / 255.0F * a + ((under >>> 16) & 0xFF) / 255.0F * keep);
        int outG = channel(((abgr >>> 8) & 0xFF) / 255.0F * a + ((under >>> 8) & 0xFF) / 255.0F * keep);
        int outR = channel((abgr & 0xFF) / 255.0F * a + (under & 0xFF) / 255.0F * keep);
        setPixelAbgr(image, x, y, (outA << 24) | (outB << 16) | (outG << 8) | outR);
    }

    private static int channel(float value) {
        // Clamps values above 1 and truncates toward zero; the inputs here are never negative.
        return (int) (Math.min(1.0F, value) * 255.0F);
    }

    public static boolean hudHidden() {
        return Minecraft.getInstance().gui.hud.isHidden();
    }

    // Returns a copy so callers can't change the camera's own rotation.
    public static Quaternionf cameraRotation() {
        return new Quaternionf(Minecraft.getInstance().gameRenderer.mainCamera().rotation());
    }
}
