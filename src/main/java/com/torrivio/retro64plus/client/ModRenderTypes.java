package com.torrivio.retro64plus.client;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

// The entity render types the mod draws with, named by what they do, not by the version's names.
public final class ModRenderTypes {

    private ModRenderTypes() {}

    // Alpha-tested, both faces drawn.
    public static RenderType entityCutoutNoCull(Identifier texture) {
        return RenderTypes.entityCutoutNoCull(texture);
    }

    // Alpha-tested, back faces culled.
    public static RenderType entityCutoutCull(Identifier texture) {
        return RenderTypes.entityCutout(texture);
    }

    // Blended, for fades and see-through parts.
    public static RenderType entityTranslucent(Identifier texture) {
        return RenderTypes.entityTranslucent(texture);
    }
}
