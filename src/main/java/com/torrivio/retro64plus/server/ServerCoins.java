package com.torrivio.retro64plus.server;

import com.torrivio.retro64plus.MarioHooks;
import com.torrivio.retro64plus.coins.CoinEntity;
import com.torrivio.retro64plus.coins.Coins;
import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.config.ServerSettings;
import com.torrivio.retro64plus.enemies.Sm64Enemy;
import com.torrivio.retro64plus.health.MarioHealth;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.util.Compat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Coin authority. The wallet lives in {@link PlayerProgress}; clients never tell the server
 * how many coins they own. Every grant goes through {@link #add} so the HUD sync can't be
 * skipped. The heal a collected coin grants is held server-side too, so the client can't
 * claim extra health either.
 */
public final class ServerCoins {
  private ServerCoins() {}

  /** Heal units owed to Mario from collected coins, paid out a little each tick. */
  private static final Map<UUID, Double> PENDING_HEAL = new HashMap<>();

  public static void init() {
    // Sends the stored count on join so the HUD starts from the server's number, not the client's.
    Services.PLATFORM.onPlayerJoin(ServerCoins::sync);
  }

  public static int coins(ServerPlayer player) {
    return PlayerProgress.get(Compat.server(player)).coins(player.getUUID());
  }

  /** Adds (or, with a negative amount, removes) coins, kept within int range, and syncs the HUD. */
  public static void add(ServerPlayer player, int amount) {
    PlayerProgress progress = PlayerProgress.get(Compat.server(player));
    // Summed as a long so a grant near Integer.MAX_VALUE can't wrap; MAX_VALUE + 5 clamps to
    // MAX_VALUE, and 3 - 10 clamps to 0.
    long total = (long) progress.coins(player.getUUID()) + amount;
    progress.setCoins(player.getUUID(), Math.clamp(total, 0, Integer.MAX_VALUE));
    sync(player);
  }

  private static void sync(ServerPlayer player) {
    Services.NETWORK.sendToPlayer(player, new Payloads.CoinCount(coins(player)));
  }

  /** Credits a collected coin, plays its sound and queues Mario's heal for it. */
  public static void collect(ServerPlayer player, CoinEntity coin) {
    add(player, coin.value());
    // Dropped coins don't advance the star requirement.
    if (!coin.dropped()) ServerStars.onCoins(player, coin.value());
    ServerSounds.play(coin, coin.position(), ServerSounds.COIN);
    if (MarioHooks.isServerMario(player)) {
      // 128 heal units per coin value, added to whatever is still owed. A coin worth 5 queues 640
      // units, paid out over 7 ticks at 96 per tick.
      PENDING_HEAL.merge(player.getUUID(), (double) coin.value() * MarioHealth.COIN_HEAL, Double::sum);
    }
  }

  /** Pays out the pending heal, at most 96 units per tick; drops it once it can't be used. */
  public static void tick(ServerPlayer player) {
    Double pending = PENDING_HEAL.get(player.getUUID());
    if (pending == null) return;
    if (!MarioHooks.isServerMario(player) || !player.isAlive()
        || player.getHealth() >= player.getMaxHealth()) {
      PENDING_HEAL.remove(player.getUUID());
      return;
    }
    // Caps one tick's payout: 128 owed pays 96 now and 32 next tick.
    double units = Math.min(pending, MarioHealth.COIN_HEAL_PER_TICK);
    player.heal(MarioHealth.toHealth(units, player.getMaxHealth()));
    if (pending - units <= 0) PENDING_HEAL.remove(player.getUUID());
    else PENDING_HEAL.put(player.getUUID(), pending - units);
  }

  /** Drops any heal still owed to the player. */
  public static void forget(ServerPlayer player) {
    PENDING_HEAL.remove(player.getUUID());
  }

  /**
   * Spills half the wallet as coins where the player died, unless keepInventory is on or the
   * player is a spectator.
   */
  public static void onDeath(ServerPlayer player) {
    // Cleared first so coins collected just before dying don't heal after respawn.
    PENDING_HEAL.remove(player.getUUID());
    if (ModGameRules.keepInventory(Compat.level(player)) || player.isSpectator()) return;
    // Integer division rounds down: 7 coins loses 3, and a wallet of 1 loses nothing.
    int lost = coins(player) / 2;
    if (lost <= 0) return;
    add(player, -lost);
    Coins.burst(Compat.level(player), player.position().add(0, 0.5, 0), lost, true);
  }

  /** Set while a ground-pound hit is being applied, so a kill made by it pays bonus coins. */
  private static boolean groundPoundHit;

  /**
   * The flag is true only while the hurt call runs, so onMobDeath sees it only for a death inside
   * that call. The finally block clears it even if the hurt throws, so a later kill can't collect
   * the bonus.
   */
  static boolean groundPoundHurt(BooleanSupplier hurt) {
    groundPoundHit = true;
    try {
      return hurt.getAsBoolean();
    } finally {
      groundPoundHit = false;
    }
  }

  /** Drops coins for a hostile mob killed by Mario. */
  public static void onMobDeath(
      LivingEntity victim,
      DamageSource source,
      @Nullable Player lastPlayer) {
    if (!(victim.level() instanceof ServerLevel level)) return;
    if (!(victim instanceof Enemy)) return;
    // SM64 enemies are left out here.
    if (victim instanceof Sm64Enemy) return;
    if (!ModGameRules.mobLoot(level)) return;
    // Credit the direct killer, else the last player who hurt the victim.
    ServerPlayer killer =
        source.getEntity() instanceof ServerPlayer p ? p
            : lastPlayer instanceof ServerPlayer p ? p : null;
    if (killer == null || !MarioHooks.isServerMario(killer)) return;

    ServerSettings settings = Retro64PlusConfig.server();
    int amount;
    if (Compat.is(victim, Coins.BOSSES)) {
      amount = settings.bossCoins;
    } else if (Compat.is(victim, Coins.STRONG_MOBS)) {
      amount = settings.strongMobCoins;
    } else {
      // Inclusive range: min 2 and max 5 give nextInt(4), so 2 to 5. Math.max keeps the bound
      // positive when max is below min, and then the amount is always min.
      amount = settings.mobCoinsMin
          + level.getRandom().nextInt(Math.max(1, settings.mobCoinsMax - settings.mobCoinsMin + 1));
    }
    // Kills made by a ground-pound hit pay a bonus.
    if (groundPoundHit) amount += settings.groundPoundKillCoins;
    Coins.burst(level, victim.position().add(0, victim.getBbHeight() / 2, 0), amount);
  }

  /** A coin block broken by Mario outside creative may drop a coin. */
  public static void onBlockBroken(ServerPlayer player, BlockState state, BlockPos pos) {
    if (!MarioHooks.isServerMario(player) || player.isCreative()) return;
    if (!state.is(Coins.COIN_BLOCKS)) return;
    ServerLevel level = Compat.level(player);
    // nextDouble is in [0, 1): a chance of 0.25 drops about once in four breaks, 0 never drops, 1
    // or more always drops.
    if (level.getRandom().nextDouble() >= Retro64PlusConfig.server().blockCoinChance) {
      return;
    }
    Coins.burst(level, Vec3.atCenterOf(pos), 1);
  }

  /**
   * Scatters coins above the origin of a loot fill triggered by a non-spectator player. Fills
   * without an origin position drop none.
   */
  public static void onLootFill(LootParams params) {
    // Fills not started by a server player, such as ones with no entity, drop no coins.
    if (!(params.contextMap().get(LootContextParams.THIS_ENTITY)
        instanceof ServerPlayer player)) return;
    Vec3 origin = params.contextMap().get(LootContextParams.ORIGIN);
    if (origin == null || player.isSpectator()) return;
    ServerSettings settings = Retro64PlusConfig.server();
    // Same inclusive range and guard as mob coins.
    int amount = settings.chestCoinsMin
        + player.getRandom().nextInt(
            Math.max(1, settings.chestCoinsMax - settings.chestCoinsMin + 1));
    Coins.burst(params.getLevel(), origin.add(0, 0.6, 0), amount);
  }
}
