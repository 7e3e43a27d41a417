// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: the 36 main slots and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps only the 36 main slots, with no armour or offhand; add merges strictly in slot order,
 * where Minecraft tries the selected slot first.
 */
public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    private static final int SELECTION_SIZE = 9;
    public final Player player;
    private final List<ItemStack> items;
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        ItemStack[] slots = new ItemStack[INVENTORY_SIZE];
        Arrays.fill(slots, ItemStack.EMPTY);
        this.items = Arrays.asList(slots);
    }

    public List<ItemStack> getNonEquipmentItems() {
        return this.items;
    }

    public int getSelectedSlot() {
        return this.selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot >= SELECTION_SIZE) throw new IllegalArgumentException("Invalid selected slot " + slot);
        this.selected = slot;
    }

    public ItemStack getSelectedItem() {
        return this.items.get(this.selected);
    }

    public void setSelectedItem(ItemStack stack) {
        this.items.set(this.selected, stack);
    }

    /** Merges the stack into matching stacks, then empty slots; the stack shrinks by what fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
                ItemStack slot = this.items.get(i);
                if (pass == 0 && !slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                    int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                    slot.grow(moved);
                    stack.shrink(moved);
                } else if (pass == 1 && slot.isEmpty()) {
                    this.items.set(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
                }
            }
        }
        // Voids any leftover even after a partial fit; Minecraft does so only when nothing fit.
        if (this.player.hasInfiniteMaterials()) stack.setCount(0);
        return stack.getCount() < before;
    }

    /** Puts the stack back, dropping at the player's feet what does not fit. */
    public void placeItemBackInInventory(ItemStack stack, Prediction prediction) {
        this.add(stack);
        if (!stack.isEmpty()) this.player.drop(stack, false, prediction);
    }
}
