// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item, a count and a map of data components.
package net.minecraft.world.item;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * Components are a bare per-stack map with no item defaults under it, so get returns null for
 * anything not set on the stack itself, and the max stack size comes from the item rather than
 * from a component the stack could override.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Item id and count (components are not sent yet); count 0 is the empty stack. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                // Plain ints and a UTF-8 id string, where Minecraft writes a varint count, a
                // varint item id and the component patch.
                buf.writeInt(stack.isEmpty() ? 0 : stack.count);
                if (stack.isEmpty()) return;
                byte[] id = stack.getItem().getId().toString().getBytes(StandardCharsets.UTF_8);
                buf.writeInt(id.length);
                buf.writeBytes(id);
            },
            buf -> {
                int count = buf.readInt();
                if (count <= 0) return EMPTY;
                byte[] id = new byte[buf.readInt()];
                buf.readBytes(id);
                return new ItemStack(BuiltInRegistries.ITEM.getValue(
                        Identifier.tryParse(new String(id, StandardCharsets.UTF_8))), count);
            });

    @Nullable private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this(item == null ? null : item instanceof Item i ? i : Item.byBlock((Block) item), count, new HashMap<>());
    }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this.item == null || this.item == Items.AIR || this.count <= 0;
    }

    public Item getItem() {
        return this.isEmpty() ? Items.AIR : this.item;
    }

    public boolean is(Item item) {
        return this.getItem() == item;
    }

    public int getCount() {
        return this.isEmpty() ? 0 : this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        this.setCount(this.count + amount);
    }

    public void shrink(int amount) {
        this.grow(-amount);
    }

    /** Takes up to amount off this stack as a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, this.getCount());
        ItemStack part = this.copyWithCount(taken);
        this.shrink(taken);
        return part;
    }

    /** Uses up amount, unless a player with infinite materials is using it. */
    public void consume(int amount, @Nullable LivingEntity user) {
        if (!(user instanceof Player player) || !player.hasInfiniteMaterials()) this.shrink(amount);
    }

    public int getMaxStackSize() {
        return this.getItem().getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        return this.copyWithCount(this.count);
    }

    public ItemStack copyWithCount(int count) {
        return this.isEmpty() ? EMPTY : new ItemStack(this.item, count, new HashMap<>(this.components));
    }

    public Component getHoverName() {
        return this.getItem().getName(this);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) this.components.get(type);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, @Nullable T value) {
        return value == null ? (T) this.components.remove(type) : (T) this.components.put(type, value);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) this.components.remove(type);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Two empty stacks with different component maps compare unequal here; Minecraft treats
        // any two empty stacks as the same.
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    @Override
    public String toString() {
        return this.getCount() + " " + this.getItem();
    }
}
