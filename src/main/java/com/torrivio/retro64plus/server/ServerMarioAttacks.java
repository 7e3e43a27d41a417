package com.torrivio.retro64plus.server;

import com.torrivio.retro64plus.MarioHooks;
import com.torrivio.retro64plus.combat.MarioAttack;
import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.enemies.Sm64Enemy;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.util.Compat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Melee damage, carried by a form rather than a held sword. The client proposes which SM64
 * attack landed and which entity it hit; nothing else. The server decides whether that
 * proposal is honest and how much damage it deals.
 */
public final class ServerMarioAttacks {
  private ServerMarioAttacks() {}

  /** Maximum distance from the player to the target's bounding box. */
  private static final double MAX_DISTANCE = 4.0;

  /** Ticks before the same player can hit the same target again. */
  private static final int COOLDOWN_TICKS = 8;

  /** Per player, the game time of the last hit on each entity id. */
  private static final Map<UUID, Map<Integer, Long>> LAST_HIT = new HashMap<>();

  public static void onAttack(Payloads.Attack payload, ServerPlayer player) {
    MarioAttack attack = MarioAttack.byId(payload.attack());
    if (attack == null || !MarioHooks.isServerMario(player) || !player.isAlive()
        || player.isSpectator()) {
      return;
    }
    Entity entity = Compat.level(player).getEntity(payload.entityId());
    // The id comes from the client, so the entity may be missing, non-living, the player itself or
    // dead.
    if (!(entity instanceof LivingEntity target) || target == player || !target.isAlive()) return;
    // Measured to the bounding box, not the centre, so large mobs can be hit from further off. The
    // squared limit is 16.
    if (target.getBoundingBox().distanceToSqr(player.position()) > MAX_DISTANCE * MAX_DISTANCE) {
      return;
    }
    // The claimed attack has to be possible in one of the recently seen actions.
    if (!fitsRecentAction(player, attack)) return;
    long now = Compat.level(player).getGameTime();
    Map<Integer, Long> hits = LAST_HIT.computeIfAbsent(player.getUUID(), id -> new HashMap<>());
    Long last = hits.get(target.getId());
    // The cooldown is per target: hitting another entity right away is allowed.
    if (last != null && now - last < COOLDOWN_TICKS) return;
    // Recorded before enemy handling and the damage check, so even an attack that deals nothing
    // uses up the cooldown.
    hits.put(target.getId(), now);
    // Pruning starts past 64 entries and drops only expired ones. Targets still cooling stay, so
    // the map can briefly hold more than 64.
    if (hits.size() > 64) hits.values().removeIf(t -> now - t >= COOLDOWN_TICKS);

    // SM64 enemies may handle the attack themselves, in which case no damage is applied here.
    if (target instanceof Sm64Enemy enemy) {
      if (enemy.onMarioAttack(player, attack)) return;
    }

    float damage = (float) (attack.damage
        * Retro64PlusConfig.server().attackDamageMultiplier);
    if (damage <= 0) return; // non-damaging attacks do nothing
    // Only GROUND_POUND goes through groundPoundHurt, so only it can earn the ground-pound kill
    // bonus.
    boolean hurt = attack == MarioAttack.GROUND_POUND
        ? ServerCoins.groundPoundHurt(() -> Compat.hurt(
            target, player.damageSources().playerAttack(player), damage))
        : Compat.hurt(target, player.damageSources().playerAttack(player), damage);
    if (hurt) {
      // Horizontal direction away from the attacker.
      Vec3 away = target.position().subtract(player.position()).multiply(1, 0, 1);
      // A target directly above or below has no horizontal direction, so it gets no knockback.
      if (away.lengthSqr() > 1.0e-6) {
        away = away.normalize();
        Compat.knockback(target, attack.knockback, -away.x, -away.z);
      }
      player.setLastHurtMob(target);
    }
  }

  /** Whether the attack is possible in any of the player's recent SM64 actions. */
  private static boolean fitsRecentAction(ServerPlayer player, MarioAttack attack) {
    for (int action : ServerMarios.recentActions(player)) {
      if (action == 0) continue; // empty ring slot
      if (attack.possibleIn(action)) return true;
    }
    return false;
  }

  static void forget(ServerPlayer player) {
    LAST_HIT.remove(player.getUUID());
  }
}
