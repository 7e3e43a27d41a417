// Stand-in for Mojang's com.mojang.renderpearl.api.textures.FilterMode: how a sampler filters texels.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST
}
