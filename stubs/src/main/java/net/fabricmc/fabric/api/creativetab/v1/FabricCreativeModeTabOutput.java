// Stand-in for Fabric API's net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.List;

import net.minecraft.world.level.ItemLike;

public class FabricCreativeModeTabOutput {
    private final List<ItemLike> displayItems;

    /** Appends to the tab's own list, which the game builds the tab from. */
    public FabricCreativeModeTabOutput(List<ItemLike> displayItems) {
        this.displayItems = displayItems;
    }

    public void accept(ItemLike item) {
        displayItems.add(item);
    }
}
