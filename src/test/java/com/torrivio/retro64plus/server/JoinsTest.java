/*
 * Runs one shared server game and checks that server-side hooks carry each player's events into
 * the mod. The events covered are coin healing paid over several ticks, game-rule changes sent to
 * clients, a death that spills part of the coin wallet and ends the life's coin count, the metal
 * cap turning away a mob's hit, and a challenge advancement spawning a Power Star. The mario
 * helper joins a player, sends a Mario state through that player's connection and ticks once, so
 * tests needing Mario form start from a processed state. Tests that change shared server state,
 * such as the force_mario rule, set it back.
 */
package com.torrivio.retro64plus.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrivio.retro64plus.caps.MarioCap;
import com.torrivio.retro64plus.coins.CoinEntity;
import com.torrivio.retro64plus.enemies.Enemies;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.stars.PowerStarEntity;
import com.torrivio.retro64plus.stars.Stars;


import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.gamerules.GameRule;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Connection;
import standin.Game;

/** The server joins: each player's tick, death, damage and advancements reach the mod. */
class JoinsTest {
    @TempDir static Path dir;
    static Game game;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        // One game serves every test in the class, so each test joins its player under a different
        // name to keep their state apart.
        game = Game.start("fabric", "server", dir);
        level = game.server().overworld();
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /** A joined player who claims Mario form, as the client does. */
    static ServerPlayer mario(String name) {
        ServerPlayer player = game.joinPlayer(name);
        // state(0) builds a state update with action 0, the message a client sends to claim Mario
        // form; the tick after it lets the server apply it before the caller acts.
        Connection.of(player).sendToServer(MarioHealthTest.state(0));
        game.tick(1);
        return player;
    }

    @Test
    void coinHealPaysOutOverTicksAndRuleChangesReachClients() {
        ServerPlayer player = mario("Heal");
        // Health 4 leaves room below the maximum, so the heal can be seen rising tick by tick.
        player.setHealth(4);
        // A coin worth 5 owes 640 heal units, paid at most 96 a tick.
        ServerCoins.collect(player, new CoinEntity(level, player.getX(), player.getY(), player.getZ(), 5));
        game.tick(1);
        // One tick in, the health has risen above 4; ten ticks later it has risen again, so the
        // heal is paid in parts rather than all at once.
        float once = player.getHealth();
        game.tick(10);
        assertTrue(4 < once && once < player.getHealth(), once + " then " + player.getHealth());

        @SuppressWarnings("unchecked")
        var force = (GameRule<Boolean>) BuiltInRegistries.GAME_RULE.getValue(Identifier.fromNamespaceAndPath("retro64plus", "force_mario"));
        game.server().getGameRules().set(force, true, game.server());
        // The tick lets the changed rule reach the client as a MarioRules payload; getLast is the
        // newest one received.
        game.tick(1);
        assertTrue(Connection.of(player).received(Payloads.MarioRules.class).getLast().forceMario());
        // The rule is set back because the server is shared with the other tests.
        game.server().getGameRules().set(force, false, game.server());
    }

    @Test
    void deathSpillsHalfTheWalletAndEndsTheLife() {
        // This player never sends a Mario state, so the spill on death applies to a plain player
        // as well.
        ServerPlayer player = game.joinPlayer("Dies");
        var progress = PlayerProgress.get(game.server());
        ServerCoins.add(player, 7);
        // Seeds 8 coins on this life's overworld count so that a reset to 0 after death can be
        // told apart.
        progress.addLifeCoins(player.getUUID(), "minecraft:overworld", 8);
        player.hurtServer(level, player.damageSources().generic(), 100);
        // The wallet of 7 splits on death: 3 coins spill, half rounded down, and 4 stay.
        assertEquals(4, ServerCoins.coins(player));
        var spilled = level.getEntitiesOfClass(CoinEntity.class, player.getBoundingBox().inflate(2));
        assertEquals(3, spilled.stream().mapToInt(CoinEntity::value).sum());
        assertTrue(spilled.stream().allMatch(CoinEntity::dropped));
        // Adding 0 returns the stored count without changing it, so this reads the life's coins; 0
        // means the death cleared them.
        assertEquals(0, progress.addLifeCoins(player.getUUID(), "minecraft:overworld", 0));
    }

    @Test
    void metalCapTurnsAwayAMobsHit() {
        ServerPlayer player = mario("Metal");
        ServerCaps.start(player, MarioCap.METAL);
        game.tick(1);
        // The Goomba is created but never added to the level; it only has to stand at the player's
        // position to attack.
        var goomba = Enemies.GOOMBA.get().create(level, EntitySpawnReason.COMMAND);
        goomba.setPos(player.position());
        // doHurtTarget returns false for the blocked hit, and the health staying at its maximum
        // confirms no damage got through.
        assertFalse(goomba.doHurtTarget(level, player));
        assertEquals(player.getMaxHealth(), player.getHealth());
    }

    @Test
    void challengeAdvancementSpawnsAStarAbove() {
        ServerPlayer player = game.joinPlayer("Hero");
        var id = Identifier.withDefaultNamespace("adventure/kill_all_mobs");
        // The advancement has two criteria and the CHALLENGE type, so it only completes once both
        // are awarded.
        var advancement = new AdvancementHolder(id, new Advancement(Optional.of(new DisplayInfo(AdvancementType.CHALLENGE)),
                AdvancementRewards.EMPTY, Set.of("zombie", "skeleton")));
        player.getAdvancements().award(advancement, "zombie");
        // Searches the player's bounding box stretched 4 blocks upward, where the star should
        // appear.
        var above = player.getBoundingBox().expandTowards(0, 4, 0);
        assertTrue(level.getEntitiesOfClass(PowerStarEntity.class, above).isEmpty());
        player.getAdvancements().award(advancement, "skeleton");
        var stars = level.getEntitiesOfClass(PowerStarEntity.class, above);
        // Exactly one star is found, and its id is the one Stars.advancementStar derives from the
        // advancement id.
        assertEquals(List.of(Stars.advancementStar(id)), stars.stream().map(PowerStarEntity::starId).toList());
        assertTrue(stars.getFirst().getY() > player.getY());
    }
}
