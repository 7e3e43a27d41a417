// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage: an RGBA image held in an int array.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    /** ARGB, row by row. */
    private int[] pixels;

    /**
     * The calloc flag is ignored here, since a Java array always starts zeroed, while Minecraft
     * leaves the memory uncleared when it is false.
     */
    public NativeImage(int width, int height, boolean calloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Bad image size " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is closed");
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of " + width + "x" + height);
        }
        return y * width + x;
    }

    /** ARGB. */
    public int getPixel(int x, int y) {
        return pixels[index(x, y)];
    }

    /** ARGB. */
    public void setPixel(int x, int y, int argb) {
        pixels[index(x, y)] = argb;
    }

    public void setPixelABGR(int x, int y, int abgr) {
        // Swap R and B to keep the array in ARGB.
        setPixel(x, y, (abgr & 0xFF00FF00) | ((abgr & 0xFF) << 16) | ((abgr >>> 16) & 0xFF));
    }

    /** ARGB, like setPixel. */
    public void fillRect(int x, int y, int w, int h, int argb) {
        for (int py = y; py < y + h; py++) {
            for (int px = x; px < x + w; px++) {
                setPixel(px, py, argb);
            }
        }
    }

    public void writeToFile(Path path) throws IOException {
        var image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        if (!ImageIO.write(image, "png", path.toFile())) throw new IOException("No PNG writer");
    }

    @Override
    public void close() {
        pixels = null;
    }
}
