// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: a creative inventory tab (a registry value).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final List<ItemLike> displayItems = new ArrayList<>();

    /** What the tab shows, as its contents were built (the loaders' tab events append to it). */
    public List<ItemLike> getDisplayItems() {
        return displayItems;
    }
}
