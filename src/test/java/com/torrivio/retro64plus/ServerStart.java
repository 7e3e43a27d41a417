/*
 * Starts a dedicated server with a given loader and checks it across five ordered tests:
 * registered content, the written server config, what a joining player is sent, how Mario's state
 * and the allow_mario rule change a player's hitbox, and the coin save. A subclass must call
 * start(loader) before the tests run, because every test reads the static game. The temp folder is
 * also static, so config and world files are shared by all tests. Order matters: test 4 turns
 * allow_mario off for the rest of the run, and test 5 stops the game, so it has to come last.
 */
package com.torrivio.retro64plus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.enemies.Enemies;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.server.MarioHealthTest;
import com.torrivio.retro64plus.server.ServerCoins;


import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.gamerules.GameRule;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Connection;
import standin.Game;

/** The dedicated server started by each loader: content, the join sync, Mario's hitbox, config and saves. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
abstract class ServerStart {
    /**
     * Static so that the config and world written at start stay in place across all the ordered
     * tests; tests 2 and 5 read files from it.
     */
    @TempDir static Path dir;
    static Game game;
    /**
     * Holds every byte written to System.err from start() onward, so test 1 can search it for the
     * loader's start message.
     */
    static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    static void start(String loader) throws Exception {
        // Keeps the original stream so output still reaches the console while it is also copied
        // into LOG.
        PrintStream err = System.err;
        // Auto-flush is on, so each println is passed through at once rather than waiting in a
        // buffer.
        System.setErr(new PrintStream(new OutputStream() {
            @Override public void write(int b) {
                LOG.write(b);
                err.write(b);
            }
        }, true));
        // Runs after the redirect so any message printed while the loader starts lands in LOG.
        game = Game.start(loader, "server", dir);
    }

    static void has(Registry<?> registry, String... names) {
        // The failure message names both the registry and the missing entry, so a failure shows
        // which of the many names is absent.
        for (String name : names) assertTrue(registry.containsKey(id(name)), registry.key() + " " + name);
    }

    static Identifier id(String name) {
        // Every name checked here lives in the mod's namespace, not the default one.
        return Identifier.fromNamespaceAndPath(Retro64Plus.MOD_ID, name);
    }

    static List<Identifier> tab(String name) {
        // Looks up a built-in creative tab by its default-namespace id and maps its display items
        // to their item ids in display order; that order is what the exact list at 91 compares
        // against.
        return BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.withDefaultNamespace(name)).getDisplayItems()
                .stream().map(i -> BuiltInRegistries.ITEM.getKey((Item) i)).toList();
    }

    @Test @Order(1)
    void startRegistersTheContent() {
        // The loader's enum name is part of the text the mod prints while it starts.
        assertTrue(LOG.toString().contains("Retro64 Plus starting on " + game.loader.name()));
        has(BuiltInRegistries.ITEM, "wing_cap", "metal_cap", "vanish_cap", "coin_shop", "recharge_mushroom", "koopa_shell",
                "goomba_spawn_egg", "bobomb_spawn_egg", "koopa_spawn_egg", "chain_chomp_spawn_egg");
        has(BuiltInRegistries.BLOCK, "coin_shop", "chomp_post");
        has(BuiltInRegistries.BLOCK_ENTITY_TYPE, "chomp_post");
        has(BuiltInRegistries.ENTITY_TYPE, "coin", "power_star", "goomba", "bobomb", "koopa", "koopa_shell", "chain_chomp");
        has(BuiltInRegistries.DATA_COMPONENT_TYPE, "cap_charge");
        has(BuiltInRegistries.GAME_RULE, "force_mario", "allow_mario");
        has(BuiltInRegistries.FEATURE_TYPE, "chomp_yard", "village_chomp");
        // The three ground enemies and the Chain Chomp each need default attributes, or they could
        // not be created as living mobs.
        for (var type : List.of(Enemies.GOOMBA, Enemies.BOBOMB, Enemies.KOOPA, Enemies.CHAIN_CHOMP)) {
            assertTrue(DefaultAttributes.hasSupplier(type.get()));
        }
        for (var type : List.of(Enemies.GOOMBA, Enemies.BOBOMB, Enemies.KOOPA)) {
            assertEquals(SpawnPlacementTypes.ON_GROUND, SpawnPlacements.getPlacementType(type.get()));
        }
        // The Chain Chomp alone has no ground placement rule, unlike the other three enemies
        // checked just above.
        assertEquals(SpawnPlacementTypes.NO_RESTRICTIONS, SpawnPlacements.getPlacementType(Enemies.CHAIN_CHOMP.get()));
        assertEquals(List.of(id("wing_cap"), id("metal_cap"), id("vanish_cap"), id("recharge_mushroom"), id("koopa_shell")),
                tab("tools_and_utilities"));
        assertEquals(List.of(id("coin_shop")), tab("functional_blocks"));
        // Only the number of eggs is checked: four, one for each egg registered at 76.
        assertEquals(4, tab("spawn_eggs").size());
    }

    @Test @Order(2)
    void serverConfigIsWrittenWithItsComments() throws Exception {
        String config = Files.readString(dir.resolve("config/retro64plus-server.json5"));
        // A "//" in the file shows the config was written as JSON5 with comments; the file's
        // contents are the failure message.
        assertTrue(config.contains("//"), config);
    }

    @Test @Order(3)
    void joiningPlayerGetsTheRulesCoinsAndStars() {
        Connection connection = Connection.of(game.joinPlayer("Steve"));
        // Exactly one rules payload is expected, and its third field must match the bits from the
        // live server config.
        assertEquals(List.of(new Payloads.MarioRules(false, true, Retro64PlusConfig.server().allowedCharacterBits())),
                connection.received(Payloads.MarioRules.class));
        assertEquals(List.of(new Payloads.CoinCount(0)), connection.received(Payloads.CoinCount.class));
        // Only the first StarCount is read, and it must report zero stars for a new player.
        assertEquals(0, connection.received(Payloads.StarCount.class).getFirst().stars());
    }

    @Test @Order(4)
    void marioHitboxFollowsTheStateAndTheRule() {
        ServerPlayer player = game.joinPlayer("Alex");
        // A state for frame 0 claims the Mario form; one tick lets the server apply it, giving a
        // 0.5 by 1.3 hitbox.
        Connection.of(player).sendToServer(MarioHealthTest.state(0));
        game.tick(1);
        assertEquals(0.5F, player.getBbWidth());
        assertEquals(1.3F, player.getBbHeight());
        // An empty state leaves the form, and the width returns to the player's usual 0.6.
        Connection.of(player).sendToServer(new Payloads.MarioState(Optional.empty()));
        game.tick(1);
        assertEquals(0.6F, player.getBbWidth());

        // With Mario not allowed, the claim is turned down and the rules are sent again.
        @SuppressWarnings("unchecked")
        var allow = (GameRule<Boolean>) BuiltInRegistries.GAME_RULE.getValue(id("allow_mario"));
        // This leaves allow_mario off for every test that follows.
        game.server().getGameRules().set(allow, false, game.server());
        Connection.of(player).sendToServer(MarioHealthTest.state(0));
        // Two ticks give the server time to refuse the claim and send the rules again, so the
        // width stays at 0.6.
        game.tick(2);
        assertEquals(0.6F, player.getBbWidth());
        assertFalse(Connection.of(player).received(Payloads.MarioRules.class).getLast().allowMario());
    }

    @Test @Order(5)
    void progressIsSavedInTheWorldFolder() throws Exception {
        ServerPlayer player = game.joinPlayer("Coins");
        ServerCoins.add(player, 5);
        game.tick(1);
        assertEquals(new Payloads.CoinCount(5), Connection.of(player).received(Payloads.CoinCount.class).getLast());
        // Stopping saves the player data; nothing can run on the game after this.
        game.stop();
        String saved = Files.readString(dir.resolve("world/data/retro64plus_players.json"));
        // Expects the player's UUID as a JSON key whose object opens with Coins set to 5, matching
        // the 5 coins added at 136.
        assertTrue(saved.contains(player.getUUID() + "\":{\"Coins\":5"), saved);
    }
}
