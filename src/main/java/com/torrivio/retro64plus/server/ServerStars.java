package com.torrivio.retro64plus.server;

import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.config.ServerSettings;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.stars.PowerStarEntity;
import com.torrivio.retro64plus.stars.Stars;
import com.torrivio.retro64plus.util.Compat;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Power stars on the server: collected stars live in persistent player progress, the
 * count is synced to the player by packet, and stars are spawned for a single owner.
 */
public final class ServerStars {
    /** Height above the player at which {@link #spawnAbove} starts looking for room. */
    private static final double ABOVE_PLAYER = 2.4;

    private ServerStars() {}

    /** Syncs the star count whenever a player joins. */
    public static void init() {
        Services.PLATFORM.onPlayerJoin(ServerStars::sync);
    }

    /** How many stars the player has collected. */
    public static int count(ServerPlayer player) {
        // Progress is stored per server and keyed by player UUID.
        return PlayerProgress.get(Compat.server(player)).starCount(player.getUUID());
    }

    /** Whether the player already owns this star id. */
    public static boolean has(ServerPlayer player, String id) {
        return PlayerProgress.get(Compat.server(player)).hasStar(player.getUUID(), id);
    }

    /** Publishes the player's star count and the derived power-up tunings. */
    public static void sync(ServerPlayer player) {
        int stars = count(player);
        ServerSettings settings = Retro64PlusConfig.server();
        Services.NETWORK.sendToPlayer(player, new Payloads.StarCount(stars,
                (float) settings.capDurationMultiplier(stars),
                (float) settings.rechargeMultiplier(stars)));
    }

    /**
     * Spawns the player's star at {@code at}. Duplicates (owned or already
     * waiting in some level) are ignored.
     */
    public static void spawn(ServerPlayer player, String id, ServerLevel level, Vec3 at) {
        // Both checks are needed: owning the star blocks re-collection, and a star already waiting
        // blocks a second copy.
        if (has(player, id) || waiting(player, id)) return;
        level.addFreshEntity(new PowerStarEntity(level, at.x, at.y, at.z, player.getUUID(), id));
    }

    /** Whether this star is already out there, so re-firing gameplay cannot duplicate it. */
    private static boolean waiting(ServerPlayer player, String id) {
        // Every level is scanned, but only entities currently loaded there are seen.
        for (var level : Compat.server(player).getAllLevels()) {
            if (!level.getEntities(Stars.POWER_STAR.get(),
                    s -> player.getUUID().equals(s.owner()) && s.starId().equals(id)).isEmpty()) return true;
        }
        return false;
    }

    /** Places a star just above the player, nudged down until it fits, and spawns it. */
    public static void spawnAbove(ServerPlayer player, String id) {
        ServerLevel level = Compat.level(player);
        Vec3 at = player.position().add(0, ABOVE_PLAYER, 0);
        var box = Stars.POWER_STAR.get().getDimensions().makeBoundingBox(at);
        // The search steps down 0.25 while the box collides and stops once at or below feet + 0.5.
        // Starting at 2.4, the lowest possible spot is 0.4 above the feet. The star spawns there
        // even if it still collides.
        while (at.y > player.getY() + 0.5 && !level.noCollision(box)) {
            at = at.add(0, -0.25, 0);
            box = box.move(0, -0.25, 0);
        }
        spawn(player, id, level, at);
    }

    /** Records a collected star: persists, pings the picker and re-syncs the count. */
    public static void collect(ServerPlayer player, PowerStarEntity star) {
        // addStar returns false for a star already owned; then no packet or resync is sent.
        if (!PlayerProgress.get(Compat.server(player)).addStar(player.getUUID(), star.starId())) return;
        int total = count(player);
        Services.NETWORK.sendToPlayer(player, new Payloads.StarCollected(star.starId(), total));
        sync(player);
    }

    /** Coin milestone within one life: reaching the configured count in a dimension earns its star. */
    static void onCoins(ServerPlayer player, int amount) {
        int needed = Retro64PlusConfig.server().coinStarCoins;
        // Zero or a negative value disables the coin star.
        if (needed <= 0) return;
        Identifier dimension = player.level().dimension().identifier();
        // Counters are kept per player and per dimension id string.
        int total = PlayerProgress.get(Compat.server(player))
                .addLifeCoins(player.getUUID(), dimension.toString(), amount);
        // With 100 needed, going from 95 to 105 spawns the star, but going from 105 to 115 does
        // not.
        if (total >= needed && total - amount < needed) {
            // Only when the total crosses the threshold.
            spawnAbove(player, Stars.coinStar(dimension));
        }
    }

    /** A death ends the life: the coin-star counters clear. */
    public static void onDeath(ServerPlayer player) {
        // This clears the counters for every dimension, not just the current one.
        PlayerProgress.get(Compat.server(player)).clearLifeCoins(player.getUUID());
    }

    /* --- Bosses: a slain boss drops its own star --- */

    /** Spawns a star for the player who killed a boss; other kills are ignored. */
    public static void onBossDeath(LivingEntity boss, @Nullable Player killer) {
        if (!(killer instanceof ServerPlayer player)
                || !(boss.level() instanceof ServerLevel level)) return;
        // Only entity types in the BOSSES tag drop a star.
        if (!Compat.is(boss, Stars.BOSSES)) return;
        String id = Stars.bossStar(
                BuiltInRegistries.ENTITY_TYPE.getKey(boss.getType()));

        // If the spot under the boss is ground, set the star ON it; only a boss
        // killed over the void gets a floating one above the player like the others.
        var column = boss.blockPosition();
        // The heightmap equals the level's min Y only for a column with no motion-blocking block.
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, column.getX(), column.getZ());
        if (ground > level.getMinY()) {
            // The star sits no higher than 1.2 above the surface. For example, a boss dying at y
            // 80 over ground 64 gives a star at 65.2.
            Vec3 at = new Vec3(boss.getX(), Math.min(boss.getY() + 0.5, ground + 1.2), boss.getZ());
            spawn(player, id, level, at);
        } else {
            spawnAbove(player, id);
        }
    }

    /* --- Advancements: challenge-type advancements each drop a star --- */

    /** A challenge advancement earns a star. */
    public static void onAdvancement(ServerPlayer player, AdvancementHolder advancement) {
        boolean challenge = advancement.value().display()
                .map(display -> display.type() == AdvancementType.CHALLENGE)
                .orElse(false);
        // Each advancement id maps to its own star, so spawn's checks keep it from being given
        // twice.
        if (challenge) spawnAbove(player, Stars.advancementStar(advancement.id()));
    }
}
