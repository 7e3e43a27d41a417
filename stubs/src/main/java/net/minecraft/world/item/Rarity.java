// Stand-in for Minecraft's net.minecraft.world.item.Rarity: item rarity tiers.
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
