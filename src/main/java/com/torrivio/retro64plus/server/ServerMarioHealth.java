package com.torrivio.retro64plus.server;

import com.torrivio.retro64plus.MarioHooks;
import com.torrivio.retro64plus.health.MarioHealth;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.sm64.Actions;
import com.torrivio.retro64plus.util.Compat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

/**
 * Server-side view of SM64's health: applies client-reported self-damage within a per-window
 * budget, and heals Mario while he swims at the water surface.
 */
public final class ServerMarioHealth {
  private ServerMarioHealth() {}

  /** Most self-damage units accepted per budget window. */
  private static final int MAX_SELF_DAMAGE = 1536;

  /** Length of a self-damage budget window, in ticks. */
  private static final int SELF_DAMAGE_TICKS = 10;

  private static final Map<UUID, Budget> SELF_DAMAGE = new HashMap<>();

  private record Budget(long start, int used) {}

  /**
   * Applies client-reported damage, as lava damage for kind 1 and fall damage otherwise,
   * limited to what is left of the current window's budget.
   */
  public static void onSelfDamage(Payloads.SelfDamage payload, ServerPlayer player) {
    if (!MarioHooks.isServerMario(player) || !player.isAlive() || payload.units() <= 0) return;
    long now = Compat.level(player).getGameTime();
    Budget budget = SELF_DAMAGE.get(player.getUUID());
    // Fixed windows, not sliding: a window opens at the first report after the previous one has
    // lasted 10 ticks. With 1000 units sent twice in one window, the second report applies only
    // 536.
    if (budget == null || now - budget.start() >= SELF_DAMAGE_TICKS) {
      budget = new Budget(now, 0);
    }
    // The units are known to be positive here, so only a spent budget makes this zero or less.
    int units = Math.min(payload.units(), MAX_SELF_DAMAGE - budget.used());
    if (units <= 0) return;
    SELF_DAMAGE.put(player.getUUID(), new Budget(budget.start(), budget.used() + units));
    // Any kind other than 1, including unknown values, is treated as fall damage.
    DamageSource source = payload.kind() == Payloads.SelfDamage.LAVA
        ? player.damageSources().lava() : player.damageSources().fall();
    Compat.hurt(player, source, MarioHealth.toHealth(units, player.getMaxHealth()));
  }

  public static void forget(ServerPlayer player) {
    SELF_DAMAGE.remove(player.getUUID());
  }

  /** Heals Mario by 39 units per tick while he swims near the water surface. */
  public static void tick(ServerPlayer player) {
    if (!MarioHooks.isServerMario(player) || !player.isAlive()
        || player.getHealth() >= player.getMaxHealth()) {
      return;
    }
    int action = ServerMarios.recentActions(player)[0];
    // Swimming action flag set, intangible flag not set.
    if (!Actions.has(action, 8192) || Actions.has(action, 4096)) return;
    // Only heal with the feet close enough to the water surface.
    double surface = waterSurface(player.level(), player.blockPosition());
    // The NaN check is needed because getY() < NaN is false, which would otherwise heal a player
    // out of water.
    if (Double.isNaN(surface) || player.getY() < surface - MarioHealth.SURFACE_DEPTH) return;
    player.heal(MarioHealth.toHealth(
        MarioHealth.SURFACE_HEAL_SEGMENTS_PER_TICK * MarioHealth.SEGMENT, player.getMaxHealth()));
  }

  /**
   * Y of the water surface above {@code feet}, or NaN when neither the feet nor the block below
   * them are in water.
   */
  private static double waterSurface(Level level, BlockPos feet) {
    BlockPos.MutableBlockPos pos = feet.mutable();
    // Only the feet block and the one below count; water two blocks down returns NaN.
    if (!level.getFluidState(pos).is(FluidTags.WATER)) pos.move(0, -1, 0);
    if (!level.getFluidState(pos).is(FluidTags.WATER)) return Double.NaN;
    while (level.getFluidState(pos.above()).is(FluidTags.WATER)) pos.move(0, 1, 0);
    // Climbs to the top water block, then adds its fluid height. A top block at y 62 gives 62 plus
    // that height.
    return pos.getY() + level.getFluidState(pos).getHeight(level, pos);
  }
}
