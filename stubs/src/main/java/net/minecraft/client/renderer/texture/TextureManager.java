// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager: textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    /** Replaces and closes any texture already under the id. */
    public void register(Identifier id, AbstractTexture texture) {
        var old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    @Nullable
    public AbstractTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
