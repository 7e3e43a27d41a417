// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.EmptyLootItem: an entry giving nothing.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public class EmptyLootItem extends LootPoolSingletonContainer {
    private EmptyLootItem(int weight) {
        super(weight);
    }

    public static LootPoolSingletonContainer.Builder<?> emptyItem() {
        return simpleBuilder(EmptyLootItem::new);
    }

    @Override
    public void createItemStack(Consumer<ItemStack> output, LootParams params, RandomSource random) {
    }
}
