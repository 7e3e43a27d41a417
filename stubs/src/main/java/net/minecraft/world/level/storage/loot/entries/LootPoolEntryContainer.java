// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer: one weighted entry of a pool.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

/**
 * Unlike Minecraft's class, this stub keeps no loot conditions; an entry carries only its weight.
 */
public abstract class LootPoolEntryContainer {
    private final int weight;

    protected LootPoolEntryContainer(int weight) {
        this.weight = weight;
    }

    public int weight() {
        return weight;
    }

    /** Adds the stacks this entry gives. */
    public abstract void createItemStack(Consumer<ItemStack> output, LootParams params, RandomSource random);

    public abstract static class Builder<T extends Builder<T>> {
        protected abstract T getThis();

        public abstract LootPoolEntryContainer build();
    }
}
