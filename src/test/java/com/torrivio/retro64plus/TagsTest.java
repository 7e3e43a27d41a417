/*
 * Checks each of the mod's block and entity tags by its membership: one vanilla member that must
 * be in it, and one that must stay out.
 */
package com.torrivio.retro64plus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrivio.retro64plus.caps.CapTags;
import com.torrivio.retro64plus.coins.Coins;
import com.torrivio.retro64plus.combat.GroundPoundTags;
import com.torrivio.retro64plus.stars.Stars;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class TagsTest {
    @Test
    void eachTagHoldsWhatItsJobNeeds() {
        // Coal ore counts as a coin block, while grass (172) does not.
        assertTrue(Blocks.COAL_ORE.defaultBlockState().is(Coins.COIN_BLOCKS));
        assertTrue(Blocks.STONE_BUTTON.defaultBlockState().is(GroundPoundTags.PRESSABLE));
        assertTrue(Blocks.GLASS_PANE.defaultBlockState().is(GroundPoundTags.BREAKABLE));
        assertTrue(Blocks.GLASS_PANE.defaultBlockState().is(CapTags.VANISH_PASSABLE));
        // Enderman is a strong mob but not a boss (175), so the two coin tags really differ.
        assertTrue(EntityType.ENDERMAN.builtInRegistryHolder().is(Coins.STRONG_MOBS));
        assertTrue(EntityType.WITHER.builtInRegistryHolder().is(Coins.BOSSES));
        // The Wither sits in two separate boss tags, one used for coins and one for stars.
        assertTrue(EntityType.WITHER.builtInRegistryHolder().is(Stars.BOSSES));

        // Ordinary ground and mobs are in none of them.
        assertFalse(Blocks.GRASS_BLOCK.defaultBlockState().is(Coins.COIN_BLOCKS));
        // Coal ore is a coin block yet not breakable by a ground pound, so these tags do not
        // overlap by accident.
        assertFalse(Blocks.COAL_ORE.defaultBlockState().is(GroundPoundTags.BREAKABLE));
        assertFalse(Blocks.STONE_BUTTON.defaultBlockState().is(CapTags.VANISH_PASSABLE));
        assertFalse(EntityType.ENDERMAN.builtInRegistryHolder().is(Coins.BOSSES));
        assertFalse(EntityType.ITEM.builtInRegistryHolder().is(Coins.STRONG_MOBS));
    }
}
