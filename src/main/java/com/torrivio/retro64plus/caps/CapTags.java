package com.torrivio.retro64plus.caps;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Block tags used by the caps.
 */
public final class CapTags {

    /** Blocks Mario phases through while the Vanish Cap is on (data-driven block tag). */
    public static final TagKey<Block> VANISH_PASSABLE = TagKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath("retro64plus", "vanish_passable"));

    /**
     * Only holds tag keys. The private constructor prevents instances.
     */
    private CapTags() {
    }
}
