// Stand-in for Minecraft's com.mojang.blaze3d.textures.GpuSampler: how a texture is sampled (settings only).
package com.mojang.blaze3d.textures;

import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;

public record GpuSampler(AddressMode addressModeU, AddressMode addressModeV, FilterMode minFilter,
        FilterMode magFilter, boolean useMipmaps) {
}
