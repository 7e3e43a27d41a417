/*
 * Runs one shared server game through ordered tests that build on each other. Before the game
 * starts, a progress file is written so that Mario joins with saved coins, a star and this life's
 * coins. Later tests rely on the wallet, the star count, the caps in hand and the positions left
 * by earlier ones. Helpers count and clear the coin entities, spawn and kill mobs, read the last
 * payload a player received and the last overlay message key, and use items as a right click does.
 * Fields of Retro64PlusConfig.server() are changed in place between steps to make drop chances and
 * star thresholds predictable.
 */
package com.torrivio.retro64plus.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrivio.retro64plus.caps.CapCharge;
import com.torrivio.retro64plus.caps.MarioCap;
import com.torrivio.retro64plus.caps.Retro64PlusItems;
import com.torrivio.retro64plus.coins.CoinEntity;
import com.torrivio.retro64plus.coins.Coins;
import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.config.ServerSettings;
import com.torrivio.retro64plus.config.ShopOffer;
import com.torrivio.retro64plus.enemies.ChainChompEntity;
import com.torrivio.retro64plus.enemies.Enemies;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.stars.PowerStarEntity;
import com.torrivio.retro64plus.stars.Stars;


import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Connection;
import standin.Game;

/** Step 9 on a server: coins, Power Stars, saved progress, caps, the recharge mushroom and the coin shop. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RewardsTest {
    @TempDir static Path dir;
    static Game game;
    static ServerLevel level;
    static ServerPlayer mario, luigi;
    static ServerSettings settings;

    @BeforeAll
    static void start() throws Exception {
        // Progress saved by an earlier run: 7 coins, one star, 8 coins this life in the overworld.
        Files.createDirectories(dir.resolve("world/data"));
        // An offline-mode server gives a player named Mario the UUID derived from
        // "OfflinePlayer:Mario", so this saved entry is the one loaded when Mario joins.
        Files.writeString(dir.resolve("world/data/retro64plus_players.json"), "{\"Players\":{\""
                + UUID.nameUUIDFromBytes("OfflinePlayer:Mario".getBytes())
                + "\":{\"Coins\":7,\"Stars\":[\"boss/minecraft:warden\"],\"LifeCoins\":{\"minecraft:overworld\":8}}}}");
        game = Game.start("fabric", "server", dir);
        level = game.server().overworld();
        settings = Retro64PlusConfig.server();
        // coinStarCoins stays 0 until the coin-star test sets a threshold of its own.
        settings.coinStarCoins = 0;
        mario = game.joinPlayer("Mario");
        luigi = game.joinPlayer("Luigi");
        // Only Mario is sent a Mario state; Luigi stays a plain player for the tests that check
        // who gets rewards.
        mario(0);
    }

    /** Marks Mario as his client does: a Mario state, with the given action. */
    static void mario(int action) {
        Connection.of(mario).sendToServer(MarioHealthTest.state(action));
        game.tick(1);
    }

    /** The worth of the coins lying in the level, which are cleared away. */
    static int coins() {
        int sum = 0;
        for (CoinEntity coin : level.getEntities(Coins.COIN.get(), c -> true)) {
            sum += coin.value();
            // Each coin is discarded once counted, so each call returns only the coins that
            // appeared since the previous call.
            coin.discard();
        }
        return sum;
    }

    static LivingEntity spawn(EntityType<? extends LivingEntity> type, double x, double y, double z) {
        LivingEntity mob = type.create(level, null);
        mob.snapTo(x, y, z, 0, 0);
        level.addFreshEntity(mob);
        return mob;
    }

    /** Kills a mob (by the player, or by no one) and returns the coins it dropped. */
    static int kill(EntityType<? extends LivingEntity> type, ServerPlayer by) {
        // The mob spawns at 8.5, -60, 8.5, and 1000 damage kills it outright; with no killer the
        // damage source is a generic one with no attacker.
        spawn(type, 8.5, -60, 8.5).hurtServer(level, by == null ? mario.damageSources().generic()
                : mario.damageSources().playerAttack(by), 1000);
        return coins();
    }

    static PowerStarEntity star() {
        // Returns the first Power Star in the level, or null when there is none.
        return level.getEntities(Stars.POWER_STAR.get(), s -> true).stream().findFirst().orElse(null);
    }

    static <T extends CustomPacketPayload> T last(ServerPlayer player, Class<T> kind) {
        return Connection.of(player).received(kind).getLast();
    }

    static String overlay(ServerPlayer player) {
        // The overlay is cast to MutableComponent to read its translation key.
        return ((MutableComponent) player.overlayMessages.getLast()).getKey();
    }

    static Item cap(MarioCap cap) {
        return Retro64PlusItems.CAPS.get(cap).get();
    }

    /** Uses what the player holds, as the game does on a right click. */
    static InteractionResult use(ServerPlayer player, ItemStack stack) {
        // The stack is put in the main hand first so that the hand and the stack passed to useItem
        // agree.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItem(player, level, stack, InteractionHand.MAIN_HAND);
    }

    @Test @Order(1)
    void marioKillsDropCoinsByTier() {
        settings.mobCoinsMin = 2;
        settings.mobCoinsMax = 4;
        Set<Integer> amounts = new HashSet<>();
        // With a range of 2 to 4, 30 zombie kills are expected to produce each of the amounts 2, 3
        // and 4 at least once.
        for (int i = 0; i < 30; i++) amounts.add(kill(EntityType.ZOMBIE, mario));
        assertEquals(Set.of(2, 3, 4), amounts);
        // An enderman pays strongMobCoins rather than an amount from the min–max range.
        assertEquals(settings.strongMobCoins, kill(EntityType.ENDERMAN, mario));
        // A Goomba drops only its own coin; the others none.
        assertEquals(1, kill(Enemies.GOOMBA.get(), mario));
        // Kills by Luigi, who is not Mario, or by no one drop no coins, so the two counts sum to
        // 0.
        assertEquals(0, kill(EntityType.ZOMBIE, luigi) + kill(EntityType.ZOMBIE, null));
        level.getGameRules().set(GameRules.MOB_DROPS, false, game.server());
        // With the mobDrops rule off, even Mario's kill drops nothing; the rule is turned back on
        // afterwards.
        assertEquals(0, kill(EntityType.ZOMBIE, mario));
        level.getGameRules().set(GameRules.MOB_DROPS, true, game.server());

        // A ground-pound landing that kills pays one more.
        settings.mobCoinsMax = 2;
        // The zombie stands one block from Mario's spot at 1.5, -60, 0.5 with 1 health, so the
        // landing kills it.
        spawn(EntityType.ZOMBIE, 1.5, -60, 0.5).setHealth(1);
        mario(8389180);
        // Mario is first sent a state with another action, and after the landing he is put back to
        // action 0 for the later tests.
        Connection.of(mario).sendToServer(new Payloads.GroundPound(0.5, -60, 0.5));
        game.tick(1);
        assertEquals(2 + settings.groundPoundKillCoins, coins());
        mario(0);
    }

    @Test @Order(2)
    void coinBlocksBrokenByMarioOutsideCreativeDropACoinByChance() {
        settings.blockCoinChance = 1;
        BlockPos pos = new BlockPos(3, -60, 3);
        // Traced case by case: break 0 is coal ore broken by Mario in survival, giving 1 coin.
        // Break 1 is broken in creative, break 2 is dirt, break 3 comes with the chance set to 0
        // and break 4 is broken by Luigi; each of these gives 0.
        int[] expected = {1, 0, 0, 0, 0};
        for (int i = 0; i < 5; i++) {
            mario.getAbilities().instabuild = i == 1;
            if (i == 3) settings.blockCoinChance = 0;
            level.setBlock(pos, (i == 2 ? Blocks.DIRT : Blocks.COAL_ORE).defaultBlockState(), 3);
            assertTrue((i == 4 ? luigi : mario).gameMode.destroyBlock(pos));
            assertEquals(expected[i], coins(), "break " + i);
        }
        // instabuild is set back so that later tests run Mario in survival.
        mario.getAbilities().instabuild = false;
    }

    @Test @Order(3)
    void lootChestOpenedByAPlayerBurstsCoinsAboveIt() {
        var table = ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace("chests/simple_dungeon"));
        BlockPos pos = new BlockPos(5, -60, 5);
        // Two chests are stacked: Luigi opens the lower one, and the upper one is filled with no
        // player.
        for (BlockPos at : List.of(pos, pos.above())) {
            level.setBlock(at, Blocks.CHEST.defaultBlockState(), 3);
            ((ChestBlockEntity) level.getBlockEntity(at)).setLootTable(table, 1);
        }
        // Luigi is not Mario, yet opening the chest still bursts coins.
        luigi.gameMode.useItemOn(luigi, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // The chest sits at y -60, and the first coin appears at its centre height plus 0.6, which
        // is -58.9.
        assertEquals(-60 + 0.5 + 0.6, level.getEntities(Coins.COIN.get(), c -> true).getFirst().getY());
        int amount = coins();
        assertTrue(amount >= settings.chestCoinsMin && amount <= settings.chestCoinsMax, "" + amount);
        // Filled with no player (a hopper): none.
        ((ChestBlockEntity) level.getBlockEntity(pos.above())).unpackLootTable(null);
        assertEquals(0, coins());
    }

    @Test @Order(4)
    void nearbyCoinIsCollectedIntoTheSavedWallet() {
        // The first CoinCount Mario received is the wallet of 7 loaded from the saved file at
        // join.
        assertEquals(new Payloads.CoinCount(7), Connection.of(mario).received(Payloads.CoinCount.class).getFirst());
        // A coin worth 5 is placed at Mario's spot; 12 ticks give it time to be picked up.
        level.addFreshEntity(new CoinEntity(level, 0.5, -60, 0.5, 5));
        game.tick(12);
        // The wallet goes from 7 to 7 + 5 = 12, and the coin sound is sent.
        assertEquals(new Payloads.CoinCount(12), last(mario, Payloads.CoinCount.class));
        assertEquals(ServerSounds.COIN, last(mario, Payloads.Sm64Sound.class).sound());
        assertEquals(0, coins());
    }

    @Test @Order(5)
    void coinsInOneLifeSpawnTheDimensionsStarForItsOwnerOnce() {
        // The saved star and 8 coins this life: 2 more reach 10.
        assertEquals(1, Connection.of(mario).received(Payloads.StarCount.class).getFirst().stars());
        // This life's saved 8 coins plus the 2-coin coin make 10, which reaches the threshold.
        settings.coinStarCoins = 10;
        BlockPos ceiling = new BlockPos(0, -57, 0);
        // A block three above Mario's feet, at y -57, is the ceiling the star has to fit under, so
        // it ends at -57.85.
        level.setBlock(ceiling, Blocks.DIRT.defaultBlockState(), 3);
        level.addFreshEntity(new CoinEntity(level, 0.5, -60, 0.5, 2));
        game.tick(12);
        PowerStarEntity star = star();
        // Under the block, nudged down from 2.4 to 2.15 above Mario.
        assertEquals(-60 + 2.15, star.getY(), 1e-9);
        // Luigi standing on the star does not collect it; only its owner, Mario, does.
        luigi.setPos(star.position());
        game.tick(1);
        assertFalse(star.isRemoved());
        mario.setPos(star.position());
        game.tick(1);
        assertTrue(star.isRemoved());
        // The collect payload carries the star id and Mario's new star count, 2.
        assertEquals(new Payloads.StarCollected("coins/minecraft:overworld", 2), last(mario, Payloads.StarCollected.class));
        assertEquals(new Payloads.StarCount(2, (float) settings.capDurationMultiplier(2), (float) settings.rechargeMultiplier(2)),
                last(mario, Payloads.StarCount.class));
        // A second spawn for the same star id gives no star, because Mario already has it.
        ServerStars.spawnAbove(mario, "coins/minecraft:overworld");
        assertNull(star());
        // Positions and the ceiling are restored for the later tests.
        mario.setPos(0.5, -60, 0.5);
        luigi.setPos(-4.5, -60, -4.5);
        level.removeBlock(ceiling, false);
    }

    @Test @Order(6)
    void bossesDropTheirStarOnTheGround() {
        // The wither dies in the air at y -50, but its star is placed on the ground at -60 + 1.2.
        spawn(EntityType.WITHER, 10.5, -50, 10.5).hurtServer(level, mario.damageSources().playerAttack(mario), 1000);
        assertEquals(settings.bossCoins, coins());
        assertEquals(new Vec3(10.5, -60 + 1.2, 10.5), star().position());
        assertEquals("boss/minecraft:wither", star().starId());
        star().discard();
        // The dragon's rewards come as its death begins.
        spawn(EntityType.ENDER_DRAGON, 20.5, -40, 20.5).hurtServer(level, mario.damageSources().playerAttack(mario), 1000);
        game.tick(2);
        assertEquals(settings.bossCoins, coins());
        assertEquals(new Vec3(20.5, -60 + 1.2, 20.5), star().position());
        assertEquals("boss/minecraft:ender_dragon", star().starId());
        star().discard();
    }

    @Test @Order(7)
    void deathSpillsNoCoinsWithKeepInventoryOrForSpectatorsAndSpilledOnesDontCount() {
        // A threshold of 5 makes it visible whether picked-up spilled coins count toward the star.
        settings.coinStarCoins = 5;
        for (String name : List.of("Peach", "Daisy", "Toad")) {
            // keepInventory is on only for Peach; Daisy dies as a spectator; Toad dies under
            // normal rules, so only Toad's 10 spills, leaving 5.
            level.getGameRules().set(GameRules.KEEP_INVENTORY, name.equals("Peach"), game.server());
            ServerPlayer dying = game.joinPlayer(name);
            if (name.equals("Daisy")) dying.setGameMode(GameType.SPECTATOR);
            ServerCoins.add(dying, 10);
            dying.hurtServer(level, dying.damageSources().generic(), 1000);
            assertEquals(name.equals("Toad") ? 5 : 10, ServerCoins.coins(dying));
        }
        // Luigi picks up Toad's 5: no star; 5 of his own bring it.
        for (CoinEntity coin : level.getEntities(Coins.COIN.get(), c -> true)) {
            coin.setPos(luigi.position());
            coin.setDeltaMovement(Vec3.ZERO);
        }
        game.tick(12);
        // Luigi's wallet holds Toad's 5, but no star appears, because dropped coins do not count
        // toward the life's total.
        assertEquals(5, ServerCoins.coins(luigi));
        assertNull(star());
        // A fresh coin worth 5 does count, and Luigi reaches the threshold of 5.
        level.addFreshEntity(new CoinEntity(level, luigi.getX(), luigi.getY(), luigi.getZ(), 5));
        game.tick(12);
        assertEquals("coins/minecraft:overworld", star().starId());
        star().discard();
    }

    @Test @Order(8)
    void entitiesKeepTheirSavedFields() throws Exception {
        ChainChompEntity chomp = Enemies.CHAIN_CHOMP.get().create(level, null);
        // Setting a post gives the chomp a non-default field, so the round trip has something to
        // keep.
        chomp.setPost(new BlockPos(1, 2, 3));
        CoinEntity coin = new CoinEntity(level, 0, 0, 0, 4).markDropped();
        for (Entity entity : List.of(coin, new PowerStarEntity(level, 0, 0, 0, mario.getUUID(), "x"), chomp,
                Enemies.KOOPA_SHELL.get().create(level, null))) {
            // Each entity is saved, loaded into a new entity of the same type and saved again; the
            // two maps must match.
            Entity loaded = entity.getType().create(level, null);
            load(loaded, save(entity));
            assertEquals(save(entity), save(loaded), entity.toString());
        }
        // The coin writes exactly these three fields under these keys.
        assertEquals(Map.of("Value", 4, "Age", 0, "Dropped", true), save(coin));
    }

    static Map<String, Object> save(Entity entity) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        saved("addAdditionalSaveData", ValueOutput.class).invoke(entity, new ValueOutput(map));
        return map;
    }

    static void load(Entity entity, Map<String, Object> map) throws Exception {
        saved("readAdditionalSaveData", ValueInput.class).invoke(entity, new ValueInput(map));
    }

    static Method saved(String name, Class<?> with) throws Exception {
        // The methods are looked up on Entity and invoked on the subclass instance, so each
        // entity's override runs.
        Method method = Entity.class.getDeclaredMethod(name, with);
        method.setAccessible(true);
        return method;
    }

    @Test @Order(9)
    void capsStartForMarioAndRechargeScaledByStars() {
        // 10 stars now: caps last 30% longer and recharge 30% faster.
        for (int i = 0; i < 8; i++) PlayerProgress.get(game.server()).addStar(mario.getUUID(), "test/" + i);
        ItemStack wing = new ItemStack(cap(MarioCap.WING));
        long now = level.getGameTime();
        assertEquals(InteractionResult.SUCCESS, use(mario, wing));
        game.tick(1);
        // The cap ends 1560 ticks from now, and the charge runs from now until that end plus 4200
        // ticks of recharge.
        assertEquals(new Payloads.CapState(now + 1560, 0, 0), last(mario, Payloads.CapState.class));
        assertEquals(new CapCharge(now, now + 1560 + 4200), wing.get(Retro64PlusItems.CAP_CHARGE.get()));
        assertTrue(Connection.of(mario).received(Payloads.Sm64Sound.class).stream().anyMatch(s -> s.sound() == ServerSounds.CAP));
        // A second use while the cap is recharging fails and shows the recharging message.
        assertEquals(InteractionResult.FAIL, use(mario, wing));
        assertEquals("message.retro64plus.cap.recharging", overlay(mario));
        // Used one tick later, 1560 + 4200 - 1 = 5759 ticks remain, and (5759 + 19) / 20 rounds up
        // to 288 seconds.
        assertEquals((1560L + 4200 - 1 + 19) / 20, ((MutableComponent) mario.overlayMessages.getLast()).getArgs()[0]);
        // The charged wing cap is moved to the off hand, where the mushroom test finds it.
        mario.setItemInHand(InteractionHand.OFF_HAND, wing);

        ItemStack metal = new ItemStack(cap(MarioCap.METAL));
        // In creative, the cap starts but leaves no CAP_CHARGE on the stack.
        mario.getAbilities().instabuild = true;
        assertEquals(InteractionResult.SUCCESS, use(mario, metal));
        assertNull(metal.get(Retro64PlusItems.CAP_CHARGE.get()));
        mario.getAbilities().instabuild = false;
        assertEquals(InteractionResult.FAIL, use(luigi, new ItemStack(cap(MarioCap.VANISH))));
        assertEquals("message.retro64plus.cap.only_mario", overlay(luigi));

        Set<Item> loot = new HashSet<>();
        LootTable table = LootTable.get(ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace("chests/simple_dungeon")));
        // Over 300 seeds, the dungeon loot table is expected to yield each of the three caps at
        // least once.
        for (long seed = 0; seed < 300; seed++) table.getRandomItems(null, seed).forEach(stack -> loot.add(stack.getItem()));
        assertTrue(loot.containsAll(List.of(cap(MarioCap.WING), cap(MarioCap.METAL), cap(MarioCap.VANISH))), loot.toString());
    }

    @Test @Order(10)
    void vanishCapHidesMarioAndLetsHimThroughPanesUntilItRunsOut() {
        BlockPos pane = new BlockPos(1, -60, 0);
        level.setBlock(pane, Blocks.GLASS_PANE.defaultBlockState(), 3);
        // The move to x 1.5 crosses the glass pane at x 1.
        var move = new ServerboundMovePlayerPacket(1.5, -60, 0.5, 0, 0, true, true, false);
        mario.connection.handleMovePlayer(move);
        // Without the vanish cap, the move is reverted.
        assertEquals(0.5, mario.getX());
        assertTrue(mario.canBeSeenAsEnemy());
        use(mario, new ItemStack(cap(MarioCap.VANISH)));
        assertFalse(mario.canBeSeenAsEnemy());
        mario.connection.handleMovePlayer(move);
        assertEquals(1.5, mario.getX());
        // After 520 ticks, the vanish cap has run out: Mario can be targeted again and CapState
        // reports vanish 0.
        game.tick(520);
        assertTrue(mario.canBeSeenAsEnemy());
        assertEquals(0, last(mario, Payloads.CapState.class).vanish());
        mario.setPos(0.5, -60, 0.5);
        level.removeBlock(pane, false);
    }

    @Test @Order(11)
    void mushroomRechargesTheOtherHandsCapElseOneInTheInventory() {
        ItemStack wing = mario.getOffhandItem();
        ItemStack mushrooms = new ItemStack(Retro64PlusItems.RECHARGE_MUSHROOM.get(), 3);
        // The mushroom in the main hand clears the charge of the wing cap in the other hand.
        assertEquals(InteractionResult.SUCCESS, use(mario, mushrooms));
        assertNull(wing.get(Retro64PlusItems.CAP_CHARGE.get()));
        assertEquals("message.retro64plus.mushroom.recharged", overlay(mario));
        game.tick(1);
        assertEquals(ServerSounds.ONE_UP, last(mario, Payloads.Sm64Sound.class).sound());
        ItemStack vanish = new ItemStack(cap(MarioCap.VANISH));
        vanish.set(Retro64PlusItems.CAP_CHARGE.get(), new CapCharge(level.getGameTime(), level.getGameTime() + 100));
        // Once the off-hand wing cap is recharged, the mushroom goes on to the charged vanish cap
        // placed in inventory slot 5.
        mario.getInventory().getNonEquipmentItems().set(5, vanish);
        assertEquals(InteractionResult.SUCCESS, mario.gameMode.useItem(mario, level, mushrooms, InteractionHand.MAIN_HAND));
        assertNull(vanish.get(Retro64PlusItems.CAP_CHARGE.get()));
        // With nothing left to recharge, the use fails and does not consume a mushroom, so 3 - 2 =
        // 1 remains.
        assertEquals(InteractionResult.FAIL, mario.gameMode.useItem(mario, level, mushrooms, InteractionHand.MAIN_HAND));
        assertEquals("message.retro64plus.mushroom.nothing", overlay(mario));
        assertEquals(1, mushrooms.getCount());
    }

    static ShopOffer offer(String item, int price, int stars) {
        ShopOffer offer = new ShopOffer();
        offer.item = item;
        offer.count = 3;
        offer.price = price;
        offer.stars = stars;
        return offer;
    }

    static void buy(int index) {
        Connection.of(mario).sendToServer(new Payloads.ShopBuy(index));
        game.tick(1);
    }

    @Test @Order(12)
    void shopSellsForStarsAndCoinsWhileMarioStaysAtIt() {
        // The offers are bread for 5 coins, an unknown item id and bread for 20 coins and 11
        // stars; the unknown one is left out of the list sent to Mario.
        settings.shopOffers = List.of(offer("minecraft:bread", 5, 0), offer("minecraft:no_such", 1, 0), offer("minecraft:bread", 20, 11));
        BlockPos shop = new BlockPos(2, -60, 0);
        var hit = new BlockHitResult(Vec3.atCenterOf(shop), Direction.UP, shop, false);
        level.setBlock(shop, Retro64PlusItems.COIN_SHOP.get().defaultBlockState(), 3);
        // Right-clicking the shop block opens it and sends the offers.
        mario.gameMode.useItemOn(mario, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit);
        game.tick(1);
        assertEquals(2, last(mario, Payloads.ShopOffers.class).offers().size());
        // Sets the wallet to exactly 12, whatever it held before.
        ServerCoins.add(mario, 12 - ServerCoins.coins(mario));
        // Short of stars (and coins): the stars are named.
        buy(1);
        assertEquals("message.retro64plus.shop.stars", overlay(mario));
        // 36 stacks of iron fill every inventory slot, so the bought bread cannot fit.
        for (int i = 0; i < 36; i++) mario.getInventory().add(new ItemStack(Items.IRON_INGOT, 64));
        buy(0);
        // 12 - 5 = 7 coins remain, and the coin sound plays at the shop block's centre.
        assertEquals(7, ServerCoins.coins(mario));
        assertEquals(new Payloads.Sm64Sound(2.5, -59.5, 0.5, ServerSounds.COIN), last(mario, Payloads.Sm64Sound.class));
        // The inventory is full: the bread is dropped.
        assertEquals(3, level.getEntities(EntityType.ITEM, e -> true).getLast().getItem().getCount());
        // The second purchase leaves 2 coins, and the third fails for lack of coins.
        buy(0);
        buy(0);
        assertEquals("message.retro64plus.shop.coins", overlay(mario));
        // Index 2 and index -1 fall outside the two offers sent, so the wallet stays at 2.
        buy(2);
        buy(-1);
        assertEquals(2, ServerCoins.coins(mario));

        // Walking off closes the shop, and so does breaking it.
        ServerCoins.add(mario, 10);
        // Moving 20 blocks away closes the shop, and it stays closed after Mario returns.
        mario.setPos(20.5, -60, 0.5);
        buy(0);
        mario.setPos(0.5, -60, 0.5);
        buy(0);
        // Reopening the shop and then breaking the block closes it again, and placing a new block
        // does not reopen it; with no purchase going through, the wallet stays 12.
        mario.gameMode.useItemOn(mario, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit);
        level.removeBlock(shop, false);
        buy(0);
        level.setBlock(shop, Retro64PlusItems.COIN_SHOP.get().defaultBlockState(), 3);
        buy(0);
        assertEquals(12, ServerCoins.coins(mario));
    }
}
