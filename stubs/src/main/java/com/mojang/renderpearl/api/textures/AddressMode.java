// Stand-in for Mojang's com.mojang.renderpearl.api.textures.AddressMode: how a sampler wraps texture coordinates.
package com.mojang.renderpearl.api.textures;

public enum AddressMode {
    REPEAT, CLAMP_TO_EDGE
}
