package com.torrivio.retro64plus.server;

import com.torrivio.retro64plus.MarioHooks;
import com.torrivio.retro64plus.combat.GroundPoundTags;
import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.enemies.ChompPostBlock;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.util.Compat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Ground pound landings reported by the client. The server checks the reported point against
 * the player's position and recent SM64 action, then presses the block at the feet, optionally
 * breaks soft blocks, and hurts nearby mobs with a shockwave.
 */
public final class ServerGroundPound {
  private ServerGroundPound() {}

  /** How far the reported landing point may sit from the player, horizontally and vertically. */
  private static final double MAX_DISTANCE = 1.5;

  /** Minimum ticks between pounds that take effect. */
  private static final int COOLDOWN_TICKS = 10;

  static final double SHOCKWAVE_RADIUS = 2.5;

  /** Shockwave damage at the centre, before the attack damage multiplier. */
  static final float SHOCKWAVE_DAMAGE = 3.0f;
  private static final float SHOCKWAVE_KNOCKBACK = 0.6f;

  /** Game time of each player's last pound. */
  private static final Map<UUID, Long> LAST_POUND = new HashMap<>();

  public static void onLanding(Payloads.GroundPound payload, ServerPlayer player) {
    if (!MarioHooks.isServerMario(player) || !player.isAlive() || player.isSpectator()) return;
    Vec3 at = new Vec3(payload.x(), payload.y(), payload.z());
    // Checked first because comparisons with NaN are false, so a NaN offset would pass both
    // distance checks.
    if (!Double.isFinite(at.x) || !Double.isFinite(at.y) || !Double.isFinite(at.z)) return;
    Vec3 offset = at.subtract(player.position());
    // Compared squared against 2.25. Height is checked separately, so the accepted region is a
    // cylinder 3 blocks tall.
    if (offset.horizontalDistanceSqr() > MAX_DISTANCE * MAX_DISTANCE) return;
    if (Math.abs(offset.y) > MAX_DISTANCE) return;
    // Only counts while the latest action is the ground-pound landing.
    int[] recentActions = ServerMarios.recentActions(player);
    if (recentActions[0] != 8389180) return;
    ServerLevel level = Compat.level(player);
    // Tested before the Chomp post, so post pounds are rate-limited too.
    if (onCooldown(player, level)) return;
    // A Chomp post takes the pound first.
    if (ChompPostBlock.onGroundPound(level, player, at)) {
      LAST_POUND.put(player.getUUID(), level.getGameTime());
      shockwave(level, player, at);
      return;
    }
    // The 0.01 nudges split a landing on a block top: y = 64.0 gives feet in block 64 and under in
    // block 63. A landing inside a block gives the same block for both.
    BlockPos feet = BlockPos.containing(at.x, at.y + 0.01, at.z);
    BlockPos under = BlockPos.containing(at.x, at.y - 0.01, at.z);
    BlockState floor = level.getBlockState(under);
    // Only a floor with a collision shape can be pounded.
    if (floor.getCollisionShape(level, under).isEmpty()) return;
    long now = level.getGameTime();
    Long last = LAST_POUND.get(player.getUUID());
    if (last != null && now - last < COOLDOWN_TICKS) return;
    // Recorded only after the floor check, so landing on a block without collision starts no
    // cooldown.
    LAST_POUND.put(player.getUUID(), now);
    level.sendParticles(
        new BlockParticleOption(ParticleTypes.BLOCK, floor),
        at.x, at.y + 0.1, at.z, 24, 0.8, 0.05, 0.8, 0.15);
    // The press runs before any break, so a block that is both pressable and breakable is used
    // before it is destroyed.
    press(level, player, feet, at);
    if (Retro64PlusConfig.server().groundPoundBreaksBlocks) {
      breakSoft(level, player, feet);
      // Skips a second break attempt when feet and under are the same block.
      if (!under.equals(feet)) breakSoft(level, player, under);
    }
    // The shockwave runs whether or not anything was pressed or broken.
    shockwave(level, player, at);
  }

  private static boolean onCooldown(ServerPlayer player, ServerLevel level) {
    Long last = LAST_POUND.get(player.getUUID());
    return last != null && level.getGameTime() - last < COOLDOWN_TICKS;
  }

  /**
   * Uses a pressable block in the landing column with an empty hand, as if the player had
   * clicked its top face at the landing point.
   */
  private static void press(ServerLevel level, ServerPlayer player, BlockPos pos, Vec3 at) {
    if (!level.getBlockState(pos).is(GroundPoundTags.PRESSABLE)
        || !level.mayInteract(player, pos)) return;
    // Sneaking would skip the block's own use action, so it is cleared for the press.
    boolean wasCrouching = player.isShiftKeyDown();
    // The finally block restores the sneak state even if the use throws.
    player.setShiftKeyDown(false);
    try {
      player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
          new BlockHitResult(at, Direction.UP, pos, false));
    } finally {
      player.setShiftKeyDown(wasCrouching);
    }
  }

  /** Breaks a block tagged as breakable by ground pounds, as if with an empty hand. */
  private static void breakSoft(ServerLevel level, ServerPlayer player, BlockPos pos) {
    BlockState state = level.getBlockState(pos);
    if (!state.is(GroundPoundTags.BREAKABLE) || !level.mayInteract(player, pos)) return;
    // The held stack is taken out of the hand for the break and put back afterwards.
    ItemStack held = player.getMainHandItem();
    // The hand is emptied so the break is done with no tool.
    player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    boolean broke = false;
    try {
      broke = player.gameMode.destroyBlock(pos);
    } finally {
      // Read before the held stack is restored, since restoring overwrites the hand.
      ItemStack landed = player.getMainHandItem();
      // A player who died during the break drops the stack instead, unless keepInventory is on.
      if (player.isDeadOrDying() && !ModGameRules.keepInventory(level)) {
        Compat.dropAround(player, held);
      } else {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
      }
      // Anything that ended up in the empty hand goes back into the inventory.
      if (!landed.isEmpty()) Compat.placeBack(player.getInventory(), landed);
    }
    if (broke) {
      // Tell the client to play the block-break effect.
      player.connection.send(new ClientboundLevelEventPacket(
          LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state), false));
    }
  }

  /**
   * Hurts and knocks back living entities around the landing point, skipping the player,
   * marker armor stands, villagers, owned pets and allies. Hits go through
   * {@link ServerCoins#groundPoundHurt}.
   */
  private static void shockwave(ServerLevel level, ServerPlayer player, Vec3 at) {
    double attackScale = Retro64PlusConfig.server().attackDamageMultiplier;
    // The box reaches one block up and down. Its corners lie outside the radius and are dropped by
    // the distance check.
    AABB area = new AABB(at, at).inflate(SHOCKWAVE_RADIUS, 1.0, SHOCKWAVE_RADIUS);
    for (LivingEntity mob : level.getEntitiesOfClass(LivingEntity.class, area)) {
      if (mob == player || !mob.isAlive() || mob.isSpectator()) continue;
      if (mob instanceof ArmorStand stand && stand.isMarker()) continue;
      if (mob instanceof AbstractVillager) continue;
      if (mob instanceof OwnableEntity pet
          && pet.getOwnerReference() != null) continue;
      if (player.isAlliedTo(mob) || mob.isAlliedTo(player)) continue;
      // Horizontal distance from the landing point.
      Vec3 away = mob.position().subtract(at).multiply(1, 0, 1);
      double dist = away.length();
      if (dist > SHOCKWAVE_RADIUS) continue;
      // Damage is 3.0 at the centre, 2.25 at 1.25 blocks and 1.5 at the edge, times the
      // multiplier. A multiplier of 0 skips every mob.
      float damage = (float) (shockwaveDamage(dist) * attackScale);
      if (damage <= 0) continue;
      // Knockback and last-hurt tracking apply only to hits that landed.
      if (!ServerCoins.groundPoundHurt(() -> Compat.hurt(
          mob, player.damageSources().playerAttack(player), damage))) continue;
      // A mob at the landing point has no direction to be pushed, so it is hurt but not knocked
      // back. Dividing by dist makes the direction unit length.
      if (dist > 0.001) {
        Compat.knockback(mob, SHOCKWAVE_KNOCKBACK, -away.x / dist, -away.z / dist);
      }
      player.setLastHurtMob(mob);
    }
  }

  /** Falls from {@link #SHOCKWAVE_DAMAGE} at the centre to half that at the edge. */
  static float shockwaveDamage(double dist) {
    if (dist > SHOCKWAVE_RADIUS) return 0;
    // Linear falloff: at dist 2.5 this is 3.0 * (1 - 0.5) = 1.5.
    return (float) (SHOCKWAVE_DAMAGE * (1.0 - 0.5 * dist / SHOCKWAVE_RADIUS));
  }

  static void forget(ServerPlayer player) {
    LAST_POUND.remove(player.getUUID());
  }
}
