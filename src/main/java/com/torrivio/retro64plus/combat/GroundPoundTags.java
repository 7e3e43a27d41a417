package com.torrivio.retro64plus.combat;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

// Block tags used by the ground pound.
public final class GroundPoundTags {
   // Blocks a ground pound can break.
   public static final TagKey<Block> BREAKABLE =
      TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("retro64plus", "ground_pound_breakable"));
   // Blocks a ground pound can press.
   public static final TagKey<Block> PRESSABLE =
      TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("retro64plus", "ground_pound_pressable"));

   /**
    * Holds constants only. The contents of these tags come from data under the retro64plus
    * namespace.
    */
   private GroundPoundTags() {
   }
}
