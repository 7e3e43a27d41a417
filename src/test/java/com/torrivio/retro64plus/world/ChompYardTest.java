/*
 * Starts a server game on the loader that loader() names and checks the chomp yard feature. It
 * must be listed for plains but not for ocean. Placing it at the origin until it passes must build
 * a chomp post, a chest three blocks from the post by grid distance, and exactly one Chain Chomp
 * near the post. The chest must carry the yard loot table and hold two to five stacks once
 * unpacked.
 */
package com.torrivio.retro64plus.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrivio.retro64plus.enemies.ChainChompEntity;
import com.torrivio.retro64plus.enemies.Enemies;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/** Plains get the yard (the NeoForge run: the subclass); placed in the flat world it makes a post, a filled chest and a Chomp. */
class ChompYardTest {
    @TempDir
    Path gameDir;

    String loader() {
        return "fabric";
    }

    @Test
    void yardIsPlacedInFlatWorld() throws Exception {
        Game game = Game.start(loader(), "server", gameDir);
        ServerLevel level = game.server().overworld();
        var plains = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("plains"));
        assertTrue(Biome.features(plains).contains(Enemies.CHOMP_YARD));
        assertFalse(Biome.features(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("ocean"))).contains(Enemies.CHOMP_YARD));

        // The rarity filter lets one try in 32 through.
        PlacedFeature yard = PlacedFeature.get(Enemies.CHOMP_YARD);
        RandomSource random = RandomSource.create(64);
        // The seed makes the run repeatable. The assertion caps the loop, so the test fails
        // instead of spinning forever if placement never passes; at one try in 32, about 32 tries
        // are expected, far under 500.
        for (int tries = 0; !yard.place(level, new ChunkGenerator(), random, BlockPos.ZERO); tries++) assertTrue(tries < 500);

        BlockPos post = null;
        ChestBlockEntity chest = null;
        // Only this single layer, four above the level's lowest y, is searched.
        int surface = level.getMinY() + 4;
        // From -3 to 18 on each axis covers the origin chunk plus three blocks past each side. If
        // several blocks match, the last one found is kept.
        for (int x = -3; x < 19; x++) {
            for (int z = -3; z < 19; z++) {
                BlockPos at = new BlockPos(x, surface, z);
                if (level.getBlockState(at).is(Enemies.CHOMP_POST.get())) post = at;
                if (level.getBlockEntity(at) instanceof ChestBlockEntity found) chest = found;
            }
        }
        assertNotNull(post);
        assertNotNull(chest);
        // Grid distance, e.g. a post at x 5, z 5 and a chest at x 7, z 6 give 2 + 1 = 3.
        assertEquals(3, Math.abs(post.getX() - chest.getBlockPos().getX()) + Math.abs(post.getZ() - chest.getBlockPos().getZ()));
        var chomps = level.getEntitiesOfClass(ChainChompEntity.class, new AABB(post).inflate(4));
        assertEquals(1, chomps.size());

        // Opening the chest fills it from retro64plus:chests/chomp_yard (two to four stacks of its first pool).
        assertEquals(ChompYardFeature.YARD_CHEST, chest.getLootTable());
        // Passing a null player unpacks the loot with no player in the context.
        chest.unpackLootTable(null);
        int stacks = 0;
        for (int i = 0; i < chest.getContainerSize(); i++) stacks += chest.getItem(i).isEmpty() ? 0 : 1;
        assertTrue(stacks >= 2 && stacks <= 5, "stacks: " + stacks);
        game.stop();
    }
}
