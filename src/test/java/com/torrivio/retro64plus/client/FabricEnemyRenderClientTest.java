/*
 * Starts a Fabric client, places each enemy type, the shell, and a Chain Chomp on its post in
 * front of the player, and checks that none of them is drawn when there is no ROM art. It then
 * adds one coin and one power star and expects exactly two submitted draws.
 */
package com.torrivio.retro64plus.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.torrivio.retro64plus.coins.CoinEntity;
import com.torrivio.retro64plus.enemies.Enemies;
import com.torrivio.retro64plus.stars.PowerStarEntity;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/** The enemy, shell, chain, post, coin and star renderers in a frame: without the ROM art only the mod's own look is drawn. */
class FabricEnemyRenderClientTest {
    @TempDir static Path dir;

    @Test
    void withoutRomArtOnlyCoinsAndStarsDrawTheirOwnLook() throws Exception {
        Game game = Game.start("fabric", "client", dir);
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer player = mc.getConnection().serverPlayer;
        ServerLevel level = game.server().overworld();
        // Every spawn uses the player's own height, so they stand on the same floor.
        double y = player.getY();
        // In front of the player, who faces +Z; the Chomp from its egg, on its post.
        for (EntityType<?> type : List.of(Enemies.GOOMBA.get(), Enemies.BOBOMB.get(), Enemies.KOOPA.get(), Enemies.KOOPA_SHELL.get())) {
            Entity enemy = type.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
            // Each is placed at the block centre 6 blocks along +Z, in view of the player.
            enemy.snapTo(0.5, y, 6.5, 0, 0);
            if (enemy instanceof Mob mob) mob.setNoAi(true);
            level.addFreshEntity(enemy);
        }
        // Spawned through EntityType.spawn at z 10.5, the Chomp comes with its post, which is the
        // block entity checked at 517.
        Enemies.CHAIN_CHOMP.get().spawn(level, BlockPos.containing(0.5, y, 10.5), EntitySpawnReason.SPAWN_ITEM_USE).setNoAi(true);
        game.tick(2);
        assertFalse(mc.level.getBlockEntities().isEmpty());
        // Even with the post's block entity loaded on the client, the frame holds no submitted
        // draws: without ROM art none of these renderers draws anything.
        assertEquals(List.of(), mc.gameRenderer.lastFrame.submitted);

        level.addFreshEntity(new CoinEntity(level, 0.5, y + 1, 3.5, 1));
        level.addFreshEntity(new PowerStarEntity(level, 1.5, y + 1, 3.5, player.getUUID(), "test"));
        game.tick(2);
        // Two submissions, the coin and the star, both 3.5 blocks in front at head height.
        assertEquals(2, mc.gameRenderer.lastFrame.submitted.size());
        game.stop();
    }
}
