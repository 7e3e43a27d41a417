// Stand-in for Minecraft's net.minecraft.client.renderer.texture.DynamicTexture: a texture made from an image in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    @Nullable
    private NativeImage pixels;

    /**
     * Keeps the image only; Minecraft also uploads it to the GPU.
     */
    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
    }

    public String getLabel() {
        return label.get();
    }

    @Nullable
    public NativeImage getPixels() {
        return pixels;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
    }
}
