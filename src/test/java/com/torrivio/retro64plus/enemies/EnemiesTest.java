/*
 * Starts one server game for the whole class and drives Mario's attacks, ground pounds, grabs and
 * rides, and the enemies, by sending payloads as a client would. Each test then checks health,
 * blocks, sent packets and dropped coins. Each test works at its own x coordinate of the shared
 * flat level, so their entities stay apart. The helpers chain together: player joins and places a
 * player and sends its actions through state, state sends them through send, and send ticks once
 * so the server has handled each payload before the next assert. One test changes the shared
 * spawn-rate setting and sets it back to 1 at its end.
 */
package com.torrivio.retro64plus.enemies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrivio.retro64plus.coins.CoinEntity;
import com.torrivio.retro64plus.combat.MarioAttack;
import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.server.MarioHealthTest;


import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Connection;
import standin.Game;

/** Step 10 on the server: Mario's attacks, the ground pound and the enemies, each job in its own spot of the flat world. */
class EnemiesTest {
    /**
     * Raw action values sent in MarioState, used as given; which one was sent last decides what
     * the server accepts, as the ground-pound and grab tests show.
     */
    static final int PUNCHING = 8389504, LANDING = 8389180, AIRBORNE = 2048, RIDING = 65536;
    @TempDir static Path dir;
    static Game game;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        // Starts the server side of the fabric game; its overworld is the flat level that every
        // test shares.
        game = Game.start("fabric", "server", dir);
        level = game.server().overworld();
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /** A player standing on the ground at x, made Mario with the given actions (newest last) when there are any. */
    static ServerPlayer player(String name, double x, int... actions) {
        // snapTo keeps the joining height, so the player stands on the ground at z 0.5; with no
        // actions the player stays an ordinary player.
        ServerPlayer player = game.joinPlayer(name);
        player.snapTo(x, player.getY(), 0.5, 0, 0);
        state(player, actions);
        return player;
    }

    /** MarioState payloads as the client sends them, with only the action set. */
    static void state(ServerPlayer player, int... actions) {
        // Sends one payload per action, each followed by a tick, so the last action listed is the
        // newest one on the server.
        for (int action : actions) send(player, MarioHealthTest.state(action));
    }

    static void send(ServerPlayer player, CustomPacketPayload payload) {
        Connection.of(player).sendToServer(payload);
        // This tick lets the server handle the payload before the caller asserts anything.
        game.tick(1);
    }

    static <T extends Entity> T spawn(EntityType<T> type, double x, double y) {
        // The entity is created with the SPAWN_ITEM_USE reason and placed at the centre of z row
        // 0.
        T entity = type.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        entity.snapTo(x, y, 0.5, 0, 0);
        level.addFreshEntity(entity);
        return entity;
    }

    static <T extends Entity> List<T> near(Class<T> kind, Vec3 at, double reach) {
        // A zero-size box at the point, grown by reach in every direction, so a reach of 2
        // searches a 4-block cube.
        return level.getEntitiesOfClass(kind, new AABB(at, at).inflate(reach));
    }

    /** The player uses the egg on the top of the ground block at x; returns that block. */
    static BlockPos useEgg(ServerPlayer player, String egg, double x) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.getValue(
                Identifier.fromNamespaceAndPath("retro64plus", egg))));
        // Hits the top face of the block under the player's feet at x, as a right click on the
        // ground would.
        BlockPos ground = BlockPos.containing(x, player.getY() - 1, 0.5);
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        return ground;
    }

    static void tickUntil(int most, BooleanSupplier done) {
        // The condition is checked before each tick, so one that already holds costs no ticks; the
        // test fails once most ticks have passed.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < most, "not within " + most + " ticks");
            game.tick(1);
        }
    }

    @Test
    void attackIsCheckedThenHurtsAndPushesAway() {
        ServerPlayer mario = player("Puncher", 300.5, PUNCHING);
        ServerPlayer target = player("Target", 302.5);
        send(mario, new Payloads.Attack(target.getId(), MarioAttack.PUNCH.ordinal()));
        // The punch takes 4 of 20 health and pushes the target along +x, away from Mario at 300.5.
        assertEquals(16.0F, target.getHealth());
        assertTrue(target.getDeltaMovement().x > 0);
        // Within 8 ticks of the last hit on that target a kick does nothing (else 2 more in its hurt frames).
        send(mario, new Payloads.Attack(target.getId(), MarioAttack.KICK.ordinal()));
        assertEquals(16.0F, target.getHealth());
        // Once 8 ticks have passed, the same kick lands and takes 6: from 16 to 10.
        game.tick(8);
        send(mario, new Payloads.Attack(target.getId(), MarioAttack.KICK.ordinal()));
        assertEquals(10.0F, target.getHealth());

        // A Goomba handles the attack itself (any hit kills it), once out of reach and claimed action are right.
        GoombaEntity goomba = spawn(Enemies.GOOMBA.get(), 305.5, mario.getY());
        goomba.setNoAi(true);
        // At 305.5 the Goomba is five blocks from Mario, so this punch is ignored.
        send(mario, new Payloads.Attack(goomba.getId(), MarioAttack.PUNCH.ordinal()));
        assertTrue(goomba.isAlive());
        goomba.setPos(302.5, mario.getY(), 0.5);
        // Now it is within reach, but a slide kick does not match the PUNCHING action Mario
        // claimed, so it is ignored.
        send(mario, new Payloads.Attack(goomba.getId(), MarioAttack.SLIDE_KICK.ordinal()));
        assertTrue(goomba.isAlive());
        send(mario, new Payloads.Attack(goomba.getId(), MarioAttack.PUNCH.ordinal()));
        assertFalse(goomba.isAlive());
        // A punch kill leaves squished false; the stomp test shows squished true.
        assertFalse(goomba.squished());
    }

    @Test
    void groundPoundBreaksSoftBlocksAndHurtsMobsAround() {
        ServerPlayer mario = player("Pounder", 200.5, LANDING);
        double y = mario.getY();
        BlockPos under = BlockPos.containing(200.5, y - 1, 0.5);
        // A glass pane under Mario's feet is the soft block the pound should break.
        level.setBlock(under, Blocks.GLASS_PANE.defaultBlockState(), 3);
        GoombaEntity goomba = spawn(Enemies.GOOMBA.get(), 201.5, y);
        goomba.setNoAi(true);
        send(mario, new Payloads.GroundPound(200.5, y, 0.5));
        assertTrue(level.getBlockState(under).isAir());
        // The last level event sent to Mario's connection is at the broken block's position.
        assertEquals(under, Connection.of(mario).sent(ClientboundLevelEventPacket.class).getLast().pos());
        // The Goomba one block away loses 2.4 of its 8 health and is pushed along +x, while Mario
        // keeps full health.
        assertEquals(8.0F - 2.4F, goomba.getHealth(), 1.0E-4);
        assertTrue(goomba.getDeltaMovement().x > 0);
        assertEquals(20.0F, mario.getHealth());

        // Within the 10-tick cooldown a pound does nothing (a 3.0 hit at the centre would top its hurt frames).
        goomba.setPos(200.5, y - 1, 0.5);
        send(mario, new Payloads.GroundPound(200.5, y - 1, 0.5));
        assertEquals(5.6F, goomba.getHealth(), 1.0E-4);
        // 20 ticks outlast the 10-tick cooldown, so only the checks below can stop the next
        // pounds.
        game.tick(20);
        // Far from the player, not finite, or with the landing not the latest action: nothing.
        send(mario, new Payloads.GroundPound(202.5, y - 1, 0.5));
        send(mario, new Payloads.GroundPound(Double.NaN, y - 1, 0.5));
        state(mario, AIRBORNE);
        send(mario, new Payloads.GroundPound(200.5, y - 1, 0.5));
        assertEquals(5.6F, goomba.getHealth(), 1.0E-4);
        state(mario, LANDING);
        send(mario, new Payloads.GroundPound(200.5, y - 1, 0.5));
        // After the cooldown, with LANDING as the newest action, the centre hit takes 3.0: 5.6 -
        // 3.0 = 2.6.
        assertEquals(2.6F, goomba.getHealth(), 0.1);
    }

    @Test
    void groundPoundPressesAButtonAndSparesMarkersVillagersPetsAndAllies() {
        ServerPlayer mario = player("Presser", 800.5, LANDING);
        double y = mario.getY();
        BlockPos feet = BlockPos.containing(800.5, y, 0.5);
        level.setBlock(feet, Blocks.STONE_BUTTON.defaultBlockState(), 3);
        // The marker stand must be spared, while the plain stand beside it should be hurt.
        ArmorStand marker = spawn(EntityType.ARMOR_STAND, 801.5, y), stand = spawn(EntityType.ARMOR_STAND, 799.5, y);
        marker.setMarker(true);
        // The wolf tamed by Mario is spared; the stray one is hurt.
        Wolf pet = spawn(EntityType.WOLF, 802, y), stray = spawn(EntityType.WOLF, 799, y);
        pet.tame(mario);
        // The zombie is put on Mario's scoreboard team, so it counts as an ally and is spared.
        LivingEntity ally = spawn(EntityType.ZOMBIE, 801, y);
        Scoreboard board = level.getScoreboard();
        var team = board.addPlayerTeam("Friends");
        board.addPlayerToTeam(mario.getScoreboardName(), team);
        board.addPlayerToTeam(ally.getScoreboardName(), team);
        // The villager is spawned inline and only checked among the spared mobs.
        List<LivingEntity> spared = List.of(marker, spawn(EntityType.VILLAGER, 798.5, y), pet, ally);
        send(mario, new Payloads.GroundPound(800.5, y, 0.5));
        // The button at Mario's feet is pressed by the pound.
        assertTrue(level.getBlockState(feet).getValue(ButtonBlock.POWERED));
        spared.forEach(mob -> assertEquals(mob.getMaxHealth(), mob.getHealth(), mob.toString()));
        assertTrue(stand.getHealth() < stand.getMaxHealth() && stray.getHealth() < stray.getMaxHealth());
    }

    @Test
    void shellIsRiddenOnlyWithinThreeBlocks() {
        ServerPlayer mario = player("FarRider", 900.5, AIRBORNE);
        // The shell sits at z 3.5, exactly three blocks from Mario at z 0.5.
        KoopaShellEntity shell = new KoopaShellEntity(level, new Vec3(900.5, mario.getY(), 3.5));
        level.addFreshEntity(shell);
        send(mario, new Payloads.Hold(shell.getId(), Payloads.Hold.RIDE, 0));
        // A refused ride is answered with a Release for that shell.
        assertEquals(List.of(new Payloads.Release(shell.getId())), Connection.of(mario).received(Payloads.Release.class));
        // At z 3.4 the shell is inside three blocks, and riding removes the shell entity.
        shell.setPos(900.5, mario.getY(), 3.4);
        send(mario, new Payloads.Hold(shell.getId(), Payloads.Hold.RIDE, 0));
        assertTrue(shell.isRemoved());
    }

    @Test
    void villageChompIsPlacedOnlyInAChunkWhereAVillageStarts() {
        var village = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(Identifier.withDefaultNamespace("village_plains"));
        PlacedFeature chomp = PlacedFeature.get(Enemies.VILLAGE_CHOMP);
        int x = 1600;
        // Chunk 1600 has no village start yet, so nothing is placed.
        assertFalse(chomp.place(level, new ChunkGenerator(), level.getRandom(), new BlockPos(x, 0, 0)));
        // One village in four gets a Chomp, rolled from the chunk and the world seed.
        for (; ; x += 16) {
            assertTrue(x < 2600);
            BlockPos at = new BlockPos(x, 0, 0);
            level.getChunk(at).getAllStarts().put(village, new StructureStart(village, List.of(new AABB(at))));
            if (chomp.place(level, new ChunkGenerator(), level.getRandom(), at)) break;
        }
        // Searches around the chunk's centre (x + 8, z 8) at min Y + 4, the ground height the
        // spawn test also uses.
        ChainChompEntity found = near(ChainChompEntity.class, new Vec3(x + 8, level.getMinY() + 4, 8), 10).getFirst();
        assertTrue(level.getBlockState(found.post().orElseThrow()).is(Enemies.CHOMP_POST.get()));
    }

    @Test
    void goombaHatchesChasesAndIsSquishedByAStomp() {
        ServerPlayer player = player("Chased", 108.5);
        // The egg is used at 100.5 while the player stands at 108.5, and the egg is used up.
        BlockPos ground = useEgg(player, "goomba_spawn_egg", 100.5);
        assertTrue(player.getMainHandItem().isEmpty());
        GoombaEntity goomba = near(GoombaEntity.class, Vec3.atCenterOf(ground), 2).getFirst();
        // The Goomba must walk past x 104 toward the player within 100 ticks.
        tickUntil(100, () -> goomba.getX() > 104);

        // Mario is placed at the Goomba's x and sent as airborne before the stomp.
        ServerPlayer mario = player("Stomper", goomba.getX(), AIRBORNE);
        send(mario, new Payloads.Attack(goomba.getId(), MarioAttack.STOMP.ordinal()));
        assertTrue(goomba.squished());
        assertFalse(goomba.isAlive());
        // The squished Goomba drops one coin.
        assertEquals(1, near(CoinEntity.class, goomba.position(), 3).size());
    }

    @Test
    void enemiesSpawnNaturallyInTheTaggedBiomesAtTheSettingsRate() {
        var plains = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("plains"));
        // Plains spawns exactly these three enemies in this order, and ocean spawns none.
        assertEquals(List.of(Enemies.GOOMBA.get(), Enemies.BOBOMB.get(), Enemies.KOOPA.get()),
                Biome.spawns(plains).stream().map(Biome.SpawnerData::type).toList());
        assertEquals(List.of(), Biome.spawns(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("ocean"))));
        // min Y + 4 is the top of the flat ground; one block higher fails the spawn rules.
        BlockPos on = BlockPos.containing(0.5, level.getMinY() + 4, 900.5);
        assertTrue(SpawnPlacements.checkSpawnRules(Enemies.GOOMBA.get(), level, EntitySpawnReason.NATURAL, on, level.getRandom()));
        assertFalse(SpawnPlacements.checkSpawnRules(Enemies.GOOMBA.get(), level, EntitySpawnReason.NATURAL, on.above(), level.getRandom()));
        // A rate of 0 blocks natural spawns but not egg use; it is reset to 1 because the config
        // is shared with the other tests.
        Retro64PlusConfig.server().enemySpawnRate = 0;
        assertFalse(SpawnPlacements.checkSpawnRules(Enemies.KOOPA.get(), level, EntitySpawnReason.NATURAL, on, level.getRandom()));
        assertTrue(SpawnPlacements.checkSpawnRules(Enemies.KOOPA.get(), level, EntitySpawnReason.SPAWN_ITEM_USE, on, level.getRandom()));
        Retro64PlusConfig.server().enemySpawnRate = 1;
    }

    @Test
    void bobombLightsItsFuseNearAPlayerAndExplodes() {
        ServerPlayer player = player("Bombed", 400.5);
        // The bob-omb starts six blocks from the player with its AI on, so it walks in and lights
        // its fuse alone.
        BobombEntity bomb = spawn(Enemies.BOBOMB.get(), 406.5, player.getY());
        tickUntil(200, () -> !bomb.isAlive());
        // The explosion hurts the player, and the bob-omb drops one coin.
        assertTrue(player.getHealth() < 20.0F);
        assertEquals(1, near(CoinEntity.class, bomb.position(), 3).size());
    }

    @Test
    void marioGrabsAndThrowsABobombThatExplodesWhereItLands() {
        ServerPlayer mario = player("Holder", 500.5, PUNCHING);
        BobombEntity bomb = spawn(Enemies.BOBOMB.get(), 501.5, mario.getY());
        // With its AI off, the bob-omb stays put until grabbed.
        bomb.setNoAi(true);
        send(mario, new Payloads.Hold(bomb.getId(), Payloads.Hold.GRAB, 0));
        // The grab makes Mario the holder, lights the fuse, and moves the bomb to
        // heldPosition(mario, 0).
        assertEquals(mario.getId(), bomb.holderId());
        assertTrue(bomb.fuseLit());
        assertEquals(BobombEntity.heldPosition(mario, 0), bomb.position());
        // Not a bob-omb: the grab is turned down.
        send(mario, new Payloads.Hold(mario.getId(), Payloads.Hold.GRAB, 0));
        assertEquals(List.of(new Payloads.Release(mario.getId())), Connection.of(mario).received(Payloads.Release.class));
        // The throw uses angle 0; since snapTo gave Mario yaw 0, the bomb lands past z 2.5, away
        // from his z 0.5.
        send(mario, new Payloads.Hold(bomb.getId(), Payloads.Hold.THROW, 0));
        tickUntil(40, () -> !bomb.isAlive());
        assertTrue(bomb.getZ() > 2.5, "z " + bomb.getZ());
        assertEquals(1, near(CoinEntity.class, bomb.position(), 3).size());
    }

    @Test
    void koopaLosesItsShellWhichMarioRidesUntilItPoofs() {
        ServerPlayer mario = player("Rider", 600.5, PUNCHING);
        KoopaEntity koopa = spawn(Enemies.KOOPA.get(), 602.0, mario.getY());
        // The punch knocks the Koopa out of its shell, and the shell is spawned within two blocks
        // of it.
        send(mario, new Payloads.Attack(koopa.getId(), MarioAttack.PUNCH.ordinal()));
        assertFalse(koopa.shelled());
        KoopaShellEntity shell = near(KoopaShellEntity.class, koopa.position(), 2).getFirst();
        // The Koopa is frozen so it cannot reach the shell again.
        koopa.setNoAi(true);
        shell.setPos(mario.position());
        send(mario, new Payloads.Hold(shell.getId(), Payloads.Hold.RIDE, 0));
        assertTrue(shell.isRemoved());
        state(mario, RIDING);
        // Counts the particle packets before the ride ends, so the next one is the poof sent when
        // Mario turns airborne.
        int poofs = Connection.of(mario).sent(ClientboundLevelParticlesPacket.class).size();
        state(mario, AIRBORNE);
        assertEquals(ParticleTypes.POOF, Connection.of(mario).sent(ClientboundLevelParticlesPacket.class).get(poofs).particle());

        // A placed shell never expires; one knocked off a Koopa does after 6000 ticks.
        KoopaShellEntity knocked = new KoopaShellEntity(level, new Vec3(610.5, mario.getY(), 0.5)).knockedOff();
        level.addFreshEntity(knocked);
        // Using the shell item places a shell and uses up the item.
        mario.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Enemies.KOOPA_SHELL_ITEM.get()));
        mario.gameMode.useItem(mario, level, mario.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertTrue(mario.getMainHandItem().isEmpty());
        KoopaShellEntity placed = near(KoopaShellEntity.class, mario.position(), 1.5).getFirst();
        // 6000 ticks remove the knocked-off shell but not the placed one.
        game.tick(6000);
        assertTrue(knocked.isRemoved());
        assertTrue(placed.isAlive());
    }

    @Test
    void chainChompLungesAndIsFreedByPoundingItsPost() {
        ServerPlayer player = player("Chomped", 705.5);
        BlockPos ground = useEgg(player, "chain_chomp_spawn_egg", 700.5);
        // The egg puts the post on top of the ground block and ties the Chomp to it.
        BlockPos post = ground.above();
        assertTrue(level.getBlockState(post).is(Enemies.CHOMP_POST.get()));
        ChainChompEntity chomp = near(ChainChompEntity.class, Vec3.atCenterOf(post), 3).getFirst();
        assertEquals(Optional.of(post), chomp.post());
        // The Chomp must lunge at the player five blocks away within 120 ticks.
        tickUntil(120, () -> chomp.state() == ChainChompEntity.LUNGE);

        ServerPlayer mario = player("PostPounder", 700.5, LANDING);
        for (int pounds = 0; pounds < ChompPostBlock.MAX_POUNDS; pounds++) {
            // Each pound is sent from the post's current top, which is lower after each pound, and
            // it raises POUNDS by one.
            double top = post.getY() + ChompPostBlock.top(pounds);
            mario.setPos(700.5, top, 0.5);
            send(mario, new Payloads.GroundPound(700.5, top, 0.5));
            assertEquals(pounds + 1, level.getBlockState(post).getValue(ChompPostBlock.POUNDS));
            // The 10-tick wait covers the ground-pound cooldown before the next pound.
            game.tick(10);
        }
        // After MAX_POUNDS pounds, the Chomp is freed and coins drop around it.
        assertEquals(ChainChompEntity.FREED, chomp.state());
        assertFalse(near(CoinEntity.class, chomp.position(), 8).isEmpty());
        // The post is gone 60 ticks later.
        game.tick(60);
        assertTrue(level.getBlockState(post).isAir());
    }
}
