/*
 * Registers the coin entity type and spawns coins in bursts. register must run before any coin is
 * built, because CoinEntity reads the COIN supplier. burst splits an amount across coin entities
 * that fly outward and upward at random. The tag keys name block and entity type tags in the
 * retro64plus namespace.
 */
package com.torrivio.retro64plus.coins;

import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.util.Compat;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

public final class Coins {
   /**
    * Null until register assigns it.
    */
   public static Supplier<EntityType<CoinEntity>> COIN;
   public static final TagKey<Block> COIN_BLOCKS =
      TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("retro64plus", "coin_blocks"));
   public static final TagKey<EntityType<?>> STRONG_MOBS =
      TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("retro64plus", "coin_strong"));
   public static final TagKey<EntityType<?>> BOSSES =
      TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("retro64plus", "coin_bosses"));

   // Upper bound on coin entities spawned by a single burst.
   public static final int MAX_ENTITIES = 40;

   private Coins() {}

   public static void register() {
      // Coins are 0.5 by 0.5 blocks in the misc category, with client tracking range 6 and update
      // interval 20.
      COIN = Services.PLATFORM.register(
         Registries.ENTITY_TYPE,
         "coin",
         () -> Compat.build(EntityType.Builder.of(CoinEntity::new, MobCategory.MISC).sized(0.5F, 0.5F)
            .clientTrackingRange(6).updateInterval(20), "coin")
      );
   }

   // Spawns amount split across at-most-MAX_ENTITIES scattered coin entities.
   public static void burst(final ServerLevel level, final Vec3 at, final int amount) {
      burst(level, at, amount, false);
   }

   /**
    * With dropped true, every spawned coin is marked dropped; zero or negative amounts spawn
    * nothing.
    */
   public static void burst(final ServerLevel level, final Vec3 at, final int amount, final boolean dropped) {
      if (amount <= 0) {
         return;
      }
      final int entities = Math.min(amount, MAX_ENTITIES);
      final RandomSource random = level.getRandom();
      for (int i = 0; i < entities; i++) {
         // Spreads the remainder over the first coins so the values sum to amount: 45 gives 40
         // coins, the first 5 worth 2 and the rest 1.
         final int value = amount / entities + (i < amount % entities ? 1 : 0);
         final CoinEntity coin = new CoinEntity(level, at.x, at.y, at.z, value);
         if (dropped) {
            coin.markDropped();
         }
         // Horizontal speed is 0.05 to 0.17 in a random direction, and upward speed is 0.3 to
         // 0.45.
         final double angle = random.nextDouble() * Math.PI * 2.0;
         final double speed = 0.05 + random.nextDouble() * 0.12;
         coin.setDeltaMovement(Math.cos(angle) * speed, 0.3 + random.nextDouble() * 0.15, Math.sin(angle) * speed);
         level.addFreshEntity(coin);
      }
   }
}
