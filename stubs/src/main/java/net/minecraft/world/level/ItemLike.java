// Stand-in for Minecraft's net.minecraft.world.level.ItemLike: anything an ItemStack can be made from.
package net.minecraft.world.level;

public interface ItemLike {
}
