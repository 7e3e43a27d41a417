// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootPool: weighted entries, one of which is rolled.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;

public class LootPool {
    private final List<LootPoolEntryContainer> entries;

    private LootPool(List<LootPoolEntryContainer> entries) {
        this.entries = List.copyOf(entries);
    }

    public static Builder lootPool() {
        return new Builder();
    }

    /** Picks one entry by weight and adds what it gives. */
    public void addRandomItems(Consumer<ItemStack> output, LootParams params, RandomSource random) {
        int total = 0;
        for (LootPoolEntryContainer entry : entries) total += entry.weight();
        if (total <= 0) return;
        int roll = random.nextInt(total);
        for (LootPoolEntryContainer entry : entries) {
            roll -= entry.weight();
            if (roll < 0) {
                entry.createItemStack(output, params);
                return;
            }
        }
    }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(entries);
        }
    }
}
