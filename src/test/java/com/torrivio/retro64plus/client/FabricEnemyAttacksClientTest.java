package com.torrivio.retro64plus.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrivio.retro64plus.enemies.BobombEntity;
import com.torrivio.retro64plus.enemies.EnemyEffects;
import com.torrivio.retro64plus.enemies.Enemies;
import com.torrivio.retro64plus.enemies.KoopaShellEntity;
import com.torrivio.retro64plus.sm64.LibSM64;
import com.torrivio.retro64plus.sm64.lib.Libsm64;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Step 10 on the client behind the ROM gate: Mario's punch hits, grabs, throws and drops a Bob-omb, rides a shell. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FabricEnemyAttacksClientTest extends ClientGame {
    static final List<Integer> played = new ArrayList<>();

    @BeforeAll
    static void startAsMario() throws Exception {
        start();
        startBackend(new byte[64]);
        // The sounds libsm64 is asked to play from a source.
        Field lib = LibSM64.class.getDeclaredField("lib");
        lib.setAccessible(true);
        Libsm64 real = (Libsm64) lib.get(null);
        lib.set(null, Proxy.newProxyInstance(Libsm64.class.getClassLoader(), new Class<?>[]{Libsm64.class}, (p, m, a) -> {
            if (m.getName().equals("sm64_sound_source_play")) played.add((Integer) a[1]);
            return m.invoke(real, a);
        }));
        mc.gui.setScreen(null);
        hold(Retro64PlusClient.TOGGLE_KEY, 1);
        game.tick(5);
    }

    static void hold(KeyMapping key, int ticks) {
        key.setDown(true);
        game.tick(ticks);
        key.setDown(false);
    }

    /** On the server, the given distance in front of Mario (who faces +Z), standing still. */
    static <T extends Mob> T spawn(EntityType<T> type, double ahead) {
        T mob = type.create(game.server().overworld(), EntitySpawnReason.SPAWN_ITEM_USE);
        mob.snapTo(mc.player.getX(), mc.player.getY(), mc.player.getZ() + ahead, 0, 0);
        mob.setNoAi(true);
        game.server().overworld().addFreshEntity(mob);
        game.tick(1);
        return mob;
    }

    /** A mob's hit on the server: Mario is knocked back. */
    static void hitBy(Mob mob) {
        var self = mc.getConnection().serverPlayer;
        self.hurtServer(self.level(), self.damageSources().mobAttack(mob), 1);
    }

    static LocalMario local() {
        return LocalMario.active();
    }

    @Test @Order(1)
    void aGoombaIsHeardWalkingAndDyingFromAPunch() {
        // One charging at Mario from afar: its twin's own client tick plays its steps. Ten ticks with the spawn's,
        // so Mario's 1.5 frames a tick keep the rhythm the punches below are timed to.
        var walker = spawn(Enemies.GOOMBA.get(), 10);
        walker.setNoAi(false);
        walker.setTarget(mc.getConnection().serverPlayer);
        game.tick(9);
        assertTrue(played.contains(EnemyEffects.GOOMBA_WALK), played.toString());
        walker.discard();
        var goomba = spawn(Enemies.GOOMBA.get(), 1);
        hold(Retro64PlusClient.ACTION_KEY, 2);
        game.tick(3);
        assertFalse(goomba.isAlive());
        assertTrue(played.contains(EnemyEffects.ENEMY_DEATH_HIGH), played.toString());
        game.tick(10);
    }

    @Test @Order(2)
    void punchGrabsABobombThatTheNextPressThrows() throws Exception {
        BobombEntity bomb = spawn(Enemies.BOBOMB.get(), 0.9);
        hold(Retro64PlusClient.ACTION_KEY, 2);
        game.tick(1);
        assertEquals(mc.player.getId(), bomb.holderId());
        game.tick(10);
        hold(Retro64PlusClient.ACTION_KEY, 2);
        game.tick(1);
        assertEquals(-1, local().heldBobomb());
        tickUntil(() -> !bomb.isAlive());
        assertTrue(bomb.getZ() > mc.player.getZ() + 2, "z " + bomb.getZ());
        game.tick(20);
    }

    @Test @Order(3)
    void aHeldBobombThatGoesOffIsReleasedBeforeItsBlast() throws Exception {
        BobombEntity bomb = spawn(Enemies.BOBOMB.get(), 0.9);
        hold(Retro64PlusClient.ACTION_KEY, 2);
        game.tick(80);
        assertEquals(bomb.getId(), local().heldBobomb());
        tickUntil(() -> bomb.swell() > 0);
        game.tick(1);
        assertTrue(bomb.isAlive());
        assertEquals(-1, local().heldBobomb());
        assertFalse(local().mario().holding());
        game.tick(40);
    }

    @Test @Order(4)
    void aHitDropsTheHeldBobombWhichTheServerSetsDown() {
        BobombEntity bomb = spawn(Enemies.BOBOMB.get(), 0.9);
        hold(Retro64PlusClient.ACTION_KEY, 2);
        game.tick(1);
        hitBy(bomb);
        // Knocked back, Mario lets go (hold code 2), heard by the server two ticks later.
        game.tick(3);
        assertEquals(-1, local().heldBobomb());
        assertEquals(-1, bomb.holderId());
        // Set down, not thrown.
        assertTrue(bomb.getDeltaMovement().horizontalDistanceSqr() < 1e-3);
        bomb.discard();
        game.tick(20);
    }

    @Test @Order(5)
    void walkingIntoAShellRidesIt() throws Exception {
        KoopaShellEntity shell = new KoopaShellEntity(game.server().overworld(), mc.player.position().add(0, 0, 2));
        game.server().overworld().addFreshEntity(shell);
        game.tick(1);
        mc.options.keyUp.setDown(true);
        tickUntil(LocalMario::ridingShell);
        mc.options.keyUp.setDown(false);
        // Sent at the end of that tick, it reaches the server in the tick after the next.
        game.tick(2);
        assertTrue(shell.isRemoved());
        assertTrue(local().mario().riding());
    }

    @Test @Order(6)
    void fallingOntoAShellBelowHisFeetRidesIt() throws Exception {
        // A hit knocks him off the last test's shell.
        hitBy(Enemies.GOOMBA.get().create(game.server().overworld(), EntitySpawnReason.LOAD));
        game.tick(20);
        KoopaShellEntity shell = new KoopaShellEntity(game.server().overworld(), mc.player.position());
        game.server().overworld().addFreshEntity(shell);
        game.tick(5);
        // Standing on it does nothing; coming down from a jump in place onto it mounts it.
        assertFalse(LocalMario.ridingShell());
        hold(mc.options.keyJump, 1);
        tickUntil(LocalMario::ridingShell);
        game.tick(2);
        assertTrue(shell.isRemoved());
        game.stop();
    }
}
