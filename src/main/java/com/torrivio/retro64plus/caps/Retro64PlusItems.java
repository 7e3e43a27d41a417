/*
 * Registers the cap recharge component, a single-stack item for each MarioCap, the coin shop block
 * with its block item and the recharge mushroom, and places the items in vanilla creative tabs. It
 * then adds a weighted cap pool to several vanilla chest loot tables. Everything goes through
 * Services.PLATFORM and is kept as suppliers, so the public fields stay null and CAPS stays empty
 * until register runs, and the registered objects are reached through get().
 */
package com.torrivio.retro64plus.caps;

import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.shop.CoinShopBlock;
import com.torrivio.retro64plus.shop.RechargeMushroomItem;
import com.torrivio.retro64plus.util.Compat;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootItem;

/**
 * The mod's items and blocks: the three power caps (each on its own cooldown, tracked via the
 * {@link #CAP_CHARGE} stack component), the {@link #COIN_SHOP} block and the
 * {@link #RECHARGE_MUSHROOM} item, registered with the loader via {@link Services#PLATFORM}.
 */
public final class Retro64PlusItems {

    /** The cap recharge timer, stored on each cap stack and set when the cap is used. */
    public static Supplier<DataComponentType<CapCharge>> CAP_CHARGE;

    /**
     * Filled by register with one entry per MarioCap; the loot pools look their cap items up here.
     */
    public static final Map<MarioCap, Supplier<CapItem>> CAPS =
            new EnumMap<>(MarioCap.class);

    private static final ResourceKey<CreativeModeTab> TOOLS_TAB = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("tools_and_utilities"));
    private static final ResourceKey<CreativeModeTab> FUNCTIONAL_TAB = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("functional_blocks"));

    public static Supplier<CoinShopBlock> COIN_SHOP;
    public static Supplier<RechargeMushroomItem>
            RECHARGE_MUSHROOM;

    private Retro64PlusItems() {
    }

    /** Called during common init. */
    public static void register() {
        // Registered first because CapItem reads CAP_CHARGE on use and for its bar and tooltip.
        // Being persistent saves it with the stack through CODEC, and network sync sends it to
        // clients through STREAM_CODEC, which is how the client-side bar sees readyAt.
        CAP_CHARGE = Services.PLATFORM.register(Registries.DATA_COMPONENT_TYPE, "cap_charge",
                () -> DataComponentType.<CapCharge>builder()
                        .persistent(CapCharge.CODEC)
                        .networkSynchronized(CapCharge.STREAM_CODEC).build());

        for (MarioCap cap : MarioCap.values()) {
            // The registry name equals cap.itemName, the same string CapItem uses to build its
            // description key.
            Supplier<CapItem> item = Services.PLATFORM.register(Registries.ITEM, cap.itemName,
                    () -> new CapItem(cap, Compat.itemProperties(cap.itemName).stacksTo(1)
                            .rarity(Rarity.UNCOMMON)));
            CAPS.put(cap, item);
            Services.PLATFORM.addToCreativeTab(TOOLS_TAB, item);
        }

        COIN_SHOP = Services.PLATFORM.register(Registries.BLOCK, "coin_shop",
                () -> new CoinShopBlock(
                        Compat.blockProperties("coin_shop").mapColor(MapColor.WOOD)
                                .strength(2.5f).sound(SoundType.WOOD).ignitedByLava()));
        // COIN_SHOP.get() sits inside the lambda, so the block is resolved only when the platform
        // builds the item.
        var shopItem = Services.PLATFORM.register(Registries.ITEM, "coin_shop",
                () -> new BlockItem(COIN_SHOP.get(), Compat.blockItemProperties("coin_shop")));
        Services.PLATFORM.addToCreativeTab(FUNCTIONAL_TAB, shopItem);

        RECHARGE_MUSHROOM = Services.PLATFORM.register(Registries.ITEM, "recharge_mushroom",
                () -> new RechargeMushroomItem(
                        Compat.itemProperties("recharge_mushroom").rarity(Rarity.UNCOMMON)));
        Services.PLATFORM.addToCreativeTab(TOOLS_TAB, RECHARGE_MUSHROOM);

        // Cap loot in vanilla structure chests: the weight of an empty roll, then cap/weight pairs.
        loot("chests/simple_dungeon", 27, MarioCap.WING, 1, MarioCap.METAL, 1, MarioCap.VANISH, 1);
        // Each roll picks one entry by weight out of the total: here 17 + 1 + 1 + 1 = 20, so each
        // cap comes up 1 time in 20 and the roll is empty 17 times in 20.
        loot("chests/desert_pyramid", 17, MarioCap.WING, 1, MarioCap.METAL, 1, MarioCap.VANISH, 1);
        loot("chests/jungle_temple", 17, MarioCap.WING, 1, MarioCap.METAL, 1, MarioCap.VANISH, 1);
        // The total is 12 + 1 + 2 = 15, so Metal comes up 1 time in 15, Vanish 2 in 15 and Wing
        // never.
        loot("chests/ancient_city", 12, MarioCap.METAL, 1, MarioCap.VANISH, 2);
        // The total is 3 + 1, so the Vanish Cap comes up 1 time in 4.
        loot("chests/woodland_mansion", 3, MarioCap.VANISH, 1);
        // The total is 7 + 3, so the Wing Cap comes up 3 times in 10.
        loot("chests/end_city_treasure", 7, MarioCap.WING, 3);
    }

    /** Adds a weighted cap pool to a vanilla loot table. */
    private static void loot(String table, int empty, Object... capsAndWeights) {
        var key = ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace(table));
        // The supplier builds the pool later, so CAPS.get(...).get() runs only then; CAPS is
        // already filled because loot is called only after the registration loop.
        Services.PLATFORM.addLootPool(key, () -> {
            var pool = LootPool.lootPool().add(EmptyLootItem.emptyItem().setWeight(empty));
            // capsAndWeights must alternate MarioCap and Integer with an even length; an odd
            // length fails on i + 1 and a wrong type fails the cast, both when the pool is built.
            for (int i = 0; i < capsAndWeights.length; i += 2) {
                pool.add(LootItem.lootTableItem(CAPS.get((MarioCap) capsAndWeights[i]).get())
                        .setWeight((Integer) capsAndWeights[i + 1]));
            }
            return pool.build();
        });
    }
}
