// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: a creative inventory tab (a registry value).
package net.minecraft.world.item;

public class CreativeModeTab {
}
