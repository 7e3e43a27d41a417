// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootPool: weighted entries, rolled a number of times.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;

public class LootPool {
    private final List<LootPoolEntryContainer> entries;
    private final int minRolls;
    private final int maxRolls;
    private final List<Predicate<RandomSource>> conditions;

    LootPool(List<LootPoolEntryContainer> entries, int minRolls, int maxRolls, List<Predicate<RandomSource>> conditions) {
        this.entries = List.copyOf(entries);
        this.minRolls = minRolls;
        this.maxRolls = maxRolls;
        this.conditions = List.copyOf(conditions);
    }

    public static Builder lootPool() {
        return new Builder();
    }

    /** If its conditions hold, rolls the pool: each roll picks one entry by weight and adds what it gives. */
    public void addRandomItems(Consumer<ItemStack> output, LootParams params, RandomSource random) {
        for (Predicate<RandomSource> condition : conditions) {
            if (!condition.test(random)) return;
        }
        // Unlike Minecraft, entry weights here ignore quality and luck, and no bonus rolls are
        // added to the roll count.
        int total = 0;
        for (LootPoolEntryContainer entry : entries) total += entry.weight();
        if (total <= 0) return;
        int rolls = minRolls + random.nextInt(maxRolls - minRolls + 1);
        for (int i = 0; i < rolls; i++) {
            int roll = random.nextInt(total);
            for (LootPoolEntryContainer entry : entries) {
                roll -= entry.weight();
                if (roll < 0) {
                    entry.createItemStack(output, params, random);
                    break;
                }
            }
        }
    }

    /** One roll, no conditions (the mod's own pools). */
    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(entries, 1, 1, List.of());
        }
    }
}
