/*
 * Holds stateless static wrappers that hide the game's current call shapes from the rest of the
 * mod. They pass Prediction.SERVER_ONLY to drop and inventory calls, and they require a
 * ServerLevel for damage and attacks. Every registry key they build goes in the retro64plus
 * namespace. Callers use these short signatures instead of the underlying Minecraft methods.
 */
package com.torrivio.retro64plus.util;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Prediction;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Thin wrappers around Minecraft API calls used across the mod. */
public final class Compat {
    private Compat() {
    }

    /**
     * A ServerPlayer's level() is already typed as ServerLevel, so no cast is needed.
     */
    public static ServerLevel level(ServerPlayer player) {
        return player.level();
    }

    public static MinecraftServer server(ServerPlayer player) {
        return level(player).getServer();
    }

    public static void overlay(Player player, Component message) {
        player.sendOverlayMessage(message);
    }

    public static void drop(Player player, ItemStack stack) {
        player.drop(stack, false, Prediction.SERVER_ONLY);
    }

    /**
     * Same as drop except the boolean argument is true.
     */
    public static void dropAround(Player player, ItemStack stack) {
        player.drop(stack, true, Prediction.SERVER_ONLY);
    }

    public static void placeBack(Inventory inventory, ItemStack stack) {
        inventory.placeItemBackInInventory(stack, Prediction.SERVER_ONLY);
    }

    public static void chat(Player player, Component message) {
        player.sendSystemMessage(message);
    }

    public static List<ItemStack> mainItems(Inventory inventory) {
        return inventory.getNonEquipmentItems();
    }

    public static int selectedSlot(Inventory inventory) {
        return inventory.getSelectedSlot();
    }

    public static void setSelectedSlot(Inventory inventory, int slot) {
        inventory.setSelectedSlot(slot);
    }

    /**
     * Packs the chunk's x and z into one long, usable as a map key.
     */
    public static long chunkKey(ChunkPos pos) {
        return ChunkPos.pack(pos.x(), pos.z());
    }

    /**
     * Tests the type's built-in registry holder, so it answers tag membership of the entity type,
     * e.g. Stars.BOSSES.
     */
    public static boolean is(Entity entity, TagKey<EntityType<?>> tag) {
        return entity.getType().builtInRegistryHolder().is(tag);
    }

    /**
     * Returns false with no damage when the target is not in a ServerLevel, because the &&
     * short-circuits before hurtServer.
     */
    public static boolean hurt(Entity target, DamageSource source, float amount) {
        return target.level() instanceof ServerLevel level && target.hurtServer(level, source, amount);
    }

    public static void knockback(LivingEntity target, double strength, double x, double z) {
        // Uses a generic damage source from the target's own level.
        target.knockback(strength, x, z, target.damageSources().generic(), 0.0F);
    }

    /**
     * Like hurt, this does nothing and returns false off the server.
     */
    public static boolean doHurtTarget(Mob mob, Entity target) {
        return mob.level() instanceof ServerLevel level && mob.doHurtTarget(level, target);
    }

    private static Identifier id(String name) {
        return Identifier.fromNamespaceAndPath("retro64plus", name);
    }

    /**
     * Sets the item's registry key before construction; for example, "power_star" becomes
     * retro64plus:power_star.
     */
    public static Item.Properties itemProperties(String name) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id(name)));
    }

    /**
     * Makes the item use the matching block's description prefix for its translation key.
     */
    public static Item.Properties blockItemProperties(String name) {
        return itemProperties(name).useBlockDescriptionPrefix();
    }

    public static BlockBehaviour.Properties blockProperties(String name) {
        return BlockBehaviour.Properties.of()
                .setId(ResourceKey.create(Registries.BLOCK, id(name)));
    }

    /**
     * The egg's binding to the entity type comes from the properties' spawnEgg call.
     */
    public static Item spawnEgg(EntityType<? extends Mob> type, int background, int highlight, String name) {
        return new SpawnEggItem(itemProperties(name).spawnEgg(type));
    }

    /**
     * The key built here must match the name the type is registered under; Stars passes
     * "power_star" to both.
     */
    public static <T extends Entity> EntityType<T> build(
            EntityType.Builder<T> builder, String name) {
        return builder.build(ResourceKey.create(Registries.ENTITY_TYPE, id(name)));
    }
}
