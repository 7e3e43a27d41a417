// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem: only the sampler cache (no GPU).
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final SamplerCache SAMPLERS = new SamplerCache();

    private RenderSystem() {}

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }
}
