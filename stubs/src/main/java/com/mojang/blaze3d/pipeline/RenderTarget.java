// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderTarget: a frame buffer of a given size (no GPU).
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
