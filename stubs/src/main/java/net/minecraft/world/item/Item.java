// Stand-in for Minecraft's net.minecraft.world.item.Item: an item kind with its properties and use hooks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * Properties live in plain fields instead of data components; use and useOn always pass, and no
 * durability is modelled.
 */
public class Item implements ItemLike {
    /** The item of each block, filled as BlockItems are made. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    public static final int MAX_BAR_WIDTH = 13;

    @Nullable private final ResourceKey<Item> id;
    private final int maxStackSize;
    private final Rarity rarity;
    private final boolean blockDescriptionPrefix;

    public Item(Properties properties) {
        this.id = properties.id;
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
        this.blockDescriptionPrefix = properties.blockDescriptionPrefix;
    }

    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    public Item asItem() {
        return this;
    }

    public Identifier getId() {
        return this.id != null ? this.id.identifier() : BuiltInRegistries.ITEM.getKey(this);
    }

    public String getDescriptionId() {
        Identifier key = this.getId();
        return (this.blockDescriptionPrefix ? "block." : "item.") + key.getNamespace() + "." + key.getPath();
    }

    public Component getName(ItemStack stack) {
        // Translates the description id, where Minecraft reads the stack's item name component.
        return Component.translatable(this.getDescriptionId());
    }

    public int getDefaultMaxStackSize() {
        return this.maxStackSize;
    }

    public Rarity getRarity() {
        return this.rarity;
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Minecraft's base use also starts eating, drinking or equipping when the stack carries
        // such components; this always passes.
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Items here carry no damage, so no durability bar unless a subclass shows one. */
    public boolean isBarVisible(ItemStack stack) {
        return false;
    }

    public int getBarWidth(ItemStack stack) {
        // Always full width; Minecraft narrows it as the stack takes damage.
        return MAX_BAR_WIDTH;
    }

    /** Green, the colour of a full durability bar. */
    public int getBarColor(ItemStack stack) {
        return 0x00FF00;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
    }

    @Override
    public String toString() {
        return String.valueOf(this.getId());
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    public static class Properties {
        @Nullable private ResourceKey<Item> id;
        private int maxStackSize = 64;
        private Rarity rarity = Rarity.COMMON;
        private boolean blockDescriptionPrefix;
        @Nullable EntityType<? extends Mob> spawnEggType;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }

        public Properties spawnEgg(EntityType<? extends Mob> type) {
            this.spawnEggType = type;
            return this;
        }

        public Properties stacksTo(int max) {
            this.maxStackSize = max;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }
    }
}
