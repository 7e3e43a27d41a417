// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable: pools rolled into items or a container;
// tables are read from data/<ns>/loot_table/<path>.json (a plain subset) as the server loads them.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    private static final Map<ResourceKey<LootTable>, LootTable> LOADED = new ConcurrentHashMap<>();

    private final List<LootPool> pools;

    public LootTable(List<LootPool> pools) {
        this.pools = new ArrayList<>(pools);
    }

    public static Builder lootTable() {
        return new Builder();
    }

    /**
     * The server's table for the key (the game's ReloadableServerRegistries lookup), read on first use; each
     * loader's hook may change it as it loads (Fabric's LootTableEvents.MODIFY, NeoForge's LootTableLoadEvent:
     * only the running loader's mod listens). No file: EMPTY, as the game has it.
     */
    public static LootTable get(ResourceKey<LootTable> key) {
        LootTable table = LOADED.get(key);
        if (table == null) LOADED.put(key, table = load(key));
        return table;
    }

    private static LootTable load(ResourceKey<LootTable> key) {
        Identifier id = key.identifier();
        JsonElement json = ResourceManager.getResource("data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json");
        if (json == null) return EMPTY;
        Builder builder = lootTable();
        if (json.getAsJsonObject().has("pools")) {
            for (JsonElement pool : json.getAsJsonObject().getAsJsonArray("pools")) builder.pool(pool(pool.getAsJsonObject()));
        }
        LootTableEvents.MODIFY.invoker().modifyLootTable(key, builder,
                id.getNamespace().equals("minecraft") ? LootTableSource.VANILLA : LootTableSource.MOD,
                RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        LootTable table = builder.build();
        NeoForge.EVENT_BUS.post(new LootTableLoadEvent(id, table));
        return table;
    }

    /** rolls (a number or uniform), entries (item with set_count, empty; weights), conditions. */
    private static LootPool pool(JsonObject json) {
        List<LootPoolEntryContainer> entries = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray("entries")) {
            JsonObject entry = e.getAsJsonObject();
            int weight = entry.has("weight") ? entry.get("weight").getAsInt() : 1;
            String type = entry.get("type").getAsString().replace("minecraft:", "");
            if (type.equals("empty")) {
                entries.add(EmptyLootItem.emptyItem().setWeight(weight).build());
            } else if (type.equals("item")) {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.tryParse(entry.get("name").getAsString()));
                int[] count = {1, 1};
                if (entry.has("functions")) {
                    for (JsonElement f : entry.getAsJsonArray("functions")) {
                        // Functions other than set_count are skipped here, while Minecraft applies
                        // every function listed on the entry.
                        if (f.getAsJsonObject().get("function").getAsString().endsWith("set_count")) count = range(f.getAsJsonObject().get("count"));
                    }
                }
                int min = count[0], max = count[1];
                entries.add(new LootPoolSingletonContainer(weight) {
                    @Override
                    public void createItemStack(Consumer<ItemStack> output, LootParams params, RandomSource random) {
                        output.accept(new ItemStack(item, min + random.nextInt(max - min + 1)));
                    }
                });
            } else {
                // Entry types the game reads, such as tag or a nested loot_table, throw here
                // instead.
                throw new IllegalStateException("Loot entry type not read here: " + type);
            }
        }
        List<Predicate<RandomSource>> conditions = new ArrayList<>();
        if (json.has("conditions")) {
            for (JsonElement c : json.getAsJsonArray("conditions")) {
                // random_chance rolls; survives_explosion holds (no explosion breaks blocks here); others are not read.
                if (c.getAsJsonObject().get("condition").getAsString().endsWith("random_chance")) {
                    float chance = c.getAsJsonObject().get("chance").getAsFloat();
                    conditions.add(random -> random.nextFloat() < chance);
                }
            }
        }
        int[] rolls = range(json.get("rolls"));
        return new LootPool(entries, rolls[0], rolls[1], conditions);
    }

    /** A number, {"type": "uniform", "min", "max"} or {"type": "constant", "value"}, as a whole range. */
    private static int[] range(JsonElement json) {
        if (json.isJsonPrimitive()) return new int[] {json.getAsInt(), json.getAsInt()};
        JsonObject o = json.getAsJsonObject();
        if (o.has("value")) return new int[] {o.get("value").getAsInt(), o.get("value").getAsInt()};
        return new int[] {o.get("min").getAsInt(), o.get("max").getAsInt()};
    }

    /** NeoForge's addition: appends a pool while the table loads. */
    public void addPool(LootPool pool) {
        // No frozen-table or duplicate-pool check here, unlike NeoForge's addPool, which throws on
        // either.
        pools.add(pool);
    }

    public List<ItemStack> getRandomItems(LootParams params, long seed) {
        RandomSource random = RandomSource.create(seed);
        List<ItemStack> items = new ArrayList<>();
        // Unlike Minecraft, stacks larger than the item's maximum stack size are not split here.
        for (LootPool pool : pools) pool.addRandomItems(stack -> { if (!stack.isEmpty()) items.add(stack); }, params, random);
        return items;
    }

    /** Rolls the table and puts each stack into a random empty slot of the container. */
    public void fill(Container container, LootParams params, long seed) {
        RandomSource random = RandomSource.create(seed);
        List<Integer> empty = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).isEmpty()) empty.add(i);
        }
        // Whole stacks go into free slots here, whereas Minecraft also splits stacks across the
        // free slots before placing them.
        for (ItemStack stack : getRandomItems(params, seed)) {
            if (empty.isEmpty()) return;
            container.setItem(empty.remove(random.nextInt(empty.size())), stack);
        }
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        /** Fabric API's addition: appends a built pool. */
        public Builder pool(LootPool pool) {
            pools.add(pool);
            return this;
        }

        public LootTable build() {
            return new LootTable(pools);
        }
    }
}
