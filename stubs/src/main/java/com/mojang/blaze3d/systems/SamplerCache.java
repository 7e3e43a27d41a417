// Stand-in for Minecraft's sampler cache: one GpuSampler per combination of settings.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SamplerCache {
    private final Map<GpuSampler, GpuSampler> samplers = new ConcurrentHashMap<>();

    public GpuSampler getSampler(AddressMode u, AddressMode v, FilterMode min, FilterMode mag, boolean useMipmaps) {
        var key = new GpuSampler(u, v, min, mag, useMipmaps);
        return samplers.computeIfAbsent(key, k -> k);
    }
}
