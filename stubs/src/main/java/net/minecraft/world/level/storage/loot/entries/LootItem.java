// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.LootItem: an entry giving one stack of an item.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootParams;

public class LootItem extends LootPoolSingletonContainer {
    private final ItemLike item;

    private LootItem(ItemLike item, int weight) {
        super(weight);
        this.item = item;
    }

    public static LootPoolSingletonContainer.Builder<?> lootTableItem(ItemLike item) {
        return simpleBuilder(weight -> new LootItem(item, weight));
    }

    @Override
    public void createItemStack(Consumer<ItemStack> output, LootParams params, RandomSource random) {
        output.accept(new ItemStack(item));
    }
}
