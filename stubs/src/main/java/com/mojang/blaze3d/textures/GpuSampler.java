// Stand-in for Minecraft's com.mojang.blaze3d.textures.GpuSampler: how a texture is sampled (settings only).
package com.mojang.blaze3d.textures;

public record GpuSampler(AddressMode addressModeU, AddressMode addressModeV, FilterMode minFilter,
        FilterMode magFilter, boolean useMipmaps) {
}
