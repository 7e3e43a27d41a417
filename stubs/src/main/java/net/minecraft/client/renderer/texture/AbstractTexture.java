// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture: a texture with its sampler (no GPU).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

public abstract class AbstractTexture implements AutoCloseable {
    protected GpuSampler sampler = RenderSystem.getSamplerCache().getSampler(
            AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, FilterMode.NEAREST, FilterMode.NEAREST, false);

    public GpuSampler getSampler() {
        return sampler;
    }

    /**
     * Empty here; Minecraft's close frees the GPU texture and its view.
     */
    @Override
    public void close() {
    }
}
