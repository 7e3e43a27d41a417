// Stand-in for Minecraft's net.minecraft.core.ClientAsset: client assets named by id, such as skin textures.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    Identifier id();

    interface Texture extends ClientAsset {
        Identifier texturePath();
    }

    record ResourceTexture(Identifier id, Identifier texturePath) implements Texture {
    }
}
