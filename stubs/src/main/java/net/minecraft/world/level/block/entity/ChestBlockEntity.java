// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity: a chest's 27 slots, filled from
// its loot table when first opened.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ChestBlockEntity extends BlockEntity implements RandomizableContainer {
    private final ItemStack[] items = new ItemStack[27];
    private @Nullable ResourceKey<LootTable> lootTable;
    private long lootTableSeed;

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state);
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public void setLootTable(ResourceKey<LootTable> table, long seed) {
        this.lootTable = table;
        this.lootTableSeed = seed;
    }

    public @Nullable ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    /** Fills the slots from the loot table once, as the player (or nothing) opens the chest. */
    public void unpackLootTable(@Nullable Player player) {
        if (lootTable == null || !(level instanceof ServerLevel server)) return;
        LootTable table = LootTable.get(lootTable);
        lootTable = null;
        ContextMap.Builder params = new ContextMap.Builder().withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(worldPosition));
        // Minecraft also adds the player's luck to the parameters and fires the loot advancement
        // trigger.
        if (player != null) params.withParameter(LootContextParams.THIS_ENTITY, player);
        table.fill(this, new LootParams(server, params.create()), lootTableSeed);
    }

    @Override public int getContainerSize() { return items.length; }
    /**
     * Reading or writing a slot does not unpack the loot first, as Minecraft's does, so slots stay
     * empty until the chest is opened.
     */
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
}
