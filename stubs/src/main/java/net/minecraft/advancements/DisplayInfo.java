// Stand-in for Minecraft's net.minecraft.advancements.DisplayInfo: how an advancement shows, here its type.
package net.minecraft.advancements;

public record DisplayInfo(AdvancementType type) {
}
