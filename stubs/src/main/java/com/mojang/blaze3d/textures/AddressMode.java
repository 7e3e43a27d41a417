// Stand-in for Minecraft's com.mojang.blaze3d.textures.AddressMode: how a sampler wraps texture coordinates.
package com.mojang.blaze3d.textures;

public enum AddressMode {
    REPEAT, CLAMP_TO_EDGE
}
