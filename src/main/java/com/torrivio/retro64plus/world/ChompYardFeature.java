package com.torrivio.retro64plus.world;

import com.mojang.serialization.MapCodec;
import com.torrivio.retro64plus.Retro64Plus;
import com.torrivio.retro64plus.enemies.ChainChompEntity;
import com.torrivio.retro64plus.enemies.Enemies;
import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.util.Compat;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomSupport;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jetbrains.annotations.Nullable;

// Places a Chain Chomp on its post: either as a wild yard with a loot chest, or inside a chunk where a village starts.
public final class ChompYardFeature implements Feature {
	/**
	 * Each codec builds the instance for one mode, and codec() hands back the matching one, so the
	 * village flag survives serialization.
	 */
	public static final MapCodec<ChompYardFeature> YARD_CODEC = MapCodec.unit(() -> new ChompYardFeature(false));
	public static final MapCodec<ChompYardFeature> VILLAGE_CODEC = MapCodec.unit(() -> new ChompYardFeature(true));

	public static final ResourceKey<LootTable> YARD_CHEST = ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("retro64plus", "chests/chomp_yard"));

	// One village in this many gets a Chomp.
	private static final int VILLAGE_CHANCE = 4;

	private final boolean village;

	private ChompYardFeature(boolean village)
	{
		this.village = village;
	}

	@Override
	public MapCodec<ChompYardFeature> codec()
	{
		return this.village ? VILLAGE_CODEC : YARD_CODEC;
	}

	@Override
	public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin)
	{
		return this.village ? placeInVillage(level, origin) : placeYard(level, random, origin);
	}

	// Only chunks where a village starts are considered; of those, one in VILLAGE_CHANCE gets a post and a Chomp.
	private boolean placeInVillage(WorldGenLevel level, BlockPos origin)
	{
		ChunkAccess chunk = level.getChunk(origin);
		if (!startsVillage(level, chunk))
			return false;

		// Seeded by the chunk and the world seed, so the same chunk always rolls the same way.
		RandomSource random = RandomSource.create(RandomSupport.mixStafford13(level.getSeed() ^ Compat.chunkKey(chunk.getPos())));
		// nextInt(4) is 0..3, so exactly one value in four lets the village through.
		if (random.nextInt(VILLAGE_CHANCE) != 0) {
			devLog("village at {}: not this one (1 in {})", chunk.getPos(), VILLAGE_CHANCE);
			return false;
		}

		int x0 = chunk.getPos().getMinBlockX();
		int z0 = chunk.getPos().getMinBlockZ();

		// Gives up after 96 tries. nextInt(14) is 0..13, so the post lands at x0+1..x0+14 and the
		// margin tiles at x0..x0+15.
		for (int attempt = 0; attempt < 96; attempt++) {
			// One block in from the chunk edge, so the margin checked around the post stays inside the chunk.
			BlockPos post = surface(level, new BlockPos(x0 + 1 + random.nextInt(14), 0, z0 + 1 + random.nextInt(14)));

			// A margin of 1 checks the 3x3 tiles around the post.
			if (!openGround(level, post, 1))
				continue;

			placePost(level, post);
			// The Chomp goes out on a random side.
			spawnChomp(level, post, Direction.Plane.HORIZONTAL.getRandomDirection(random), random);
			devLog("village at {}: Chomp at {}", chunk.getPos(), post);
			return true;
		}

		devLog("village at {}: no open ground", chunk.getPos());
		return false;
	}

	// Logs only in a development environment.
	private static void devLog(String format, Object... args)
	{
		if (Services.PLATFORM.isDevelopmentEnvironment())
			Retro64Plus.LOGGER.info("Chomp yards: " + format, args);
	}

	// True if a valid village structure starts in this chunk.
	private static boolean startsVillage(WorldGenLevel level, ChunkAccess chunk)
	{
		Registry<Structure> structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);

		for (Map.Entry<Structure, StructureStart> start : chunk.getAllStarts().entrySet()) {
			// Skip missing or invalid starts.
			if (start.getValue() == null || !start.getValue().isValid())
				continue;

			if (structures.wrapAsHolder(start.getKey()).is(StructureTags.VILLAGE))
				return true;
		}

		return false;
	}

	private boolean placeYard(WorldGenLevel level, RandomSource random, BlockPos origin)
	{
		BlockPos post = surface(level, origin);

		// The post needs open natural ground around it.
		if (!openGround(level, post, 1))
			return false;

		// The chest stands three blocks out in a random direction, at about the post's height.
		Direction toChest = Direction.Plane.HORIZONTAL.getRandomDirection(random);
		// Three blocks out, so the two columns cleared below and the Chomp's spot two blocks out
		// all lie between the post and the chest.
		BlockPos chest = surface(level, post.relative(toChest, 3));

		// The chest must stand within one block of the post's height and have open ground only
		// under itself (margin 0).
		if (Math.abs(chest.getY() - post.getY()) > 1 || !openGround(level, chest, 0))
			return false;

		// Clear the two columns between post and chest.
		for (int step = 1; step <= 2; step++) {
			// Each column is measured on its own surface, and clear() leaves air, fluids and solid
			// blocks as they are.
			BlockPos stand = surface(level, post.relative(toChest, step));

			for (int height = 0; height < 3; height++)
				clear(level, stand.above(height));
		}

		placePost(level, post);

		// Facing the opposite of toChest turns the chest toward the post. Only clients are
		// updated, with no neighbour updates.
		level.setBlock(chest, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, toChest.getOpposite()), Block.UPDATE_CLIENTS);
		RandomizableContainer.setBlockEntityLootTable(level, random, chest, YARD_CHEST);

		// The Chomp goes on the side away from the chest. If it cannot be created, the yard still
		// counts as placed.
		spawnChomp(level, post, toChest.getOpposite(), random);
		return true;
	}

	private static void spawnChomp(WorldGenLevel level, BlockPos post, Direction side, RandomSource random)
	{
		// create() may return null, and then nothing is spawned.
		@Nullable ChainChompEntity chomp = Enemies.CHAIN_CHOMP.get().create(level.getLevel(), EntitySpawnReason.STRUCTURE);
		if (chomp == null)
			return;

		// Two blocks out from the post on the given side, on the surface.
		BlockPos at = surface(level, post.relative(side, 2));
		// Centred on the block, with a random yaw from 0 to 360 and no pitch.
		chomp.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, random.nextFloat() * 360f, 0);
		chomp.setPost(post);
		chomp.finalizeSpawn(level, level.getCurrentDifficultyAt(at), EntitySpawnReason.STRUCTURE, null);
		level.addFreshEntityWithPassengers(chomp);
	}

	// Top of the column, using the worldgen heightmap while inside a WorldGenRegion.
	private static BlockPos surface(WorldGenLevel level, BlockPos column)
	{
		// Inside a WorldGenRegion the worldgen heightmap is used and the live one otherwise. The
		// result is the first position above the column's top block.
		Heightmap.Types map = level instanceof WorldGenRegion ? Heightmap.Types.WORLD_SURFACE_WG : Heightmap.Types.WORLD_SURFACE;
		return new BlockPos(column.getX(), level.getHeight(map, column.getX(), column.getZ()), column.getZ());
	}

	// Natural ground under every tile within the margin, with three blocks of dry, replaceable space above each.
	private static boolean openGround(WorldGenLevel level, BlockPos at, int margin)
	{
		for (int dx = -margin; dx <= margin; dx++) {
			for (int dz = -margin; dz <= margin; dz++) {
				BlockPos tile = at.offset(dx, 0, dz);

				if (!naturalGround(level.getBlockState(tile.below())))
					return false;

				// Three blocks of free space above the tile.
				for (int height = 0; height < 3; height++) {
					BlockState space = level.getBlockState(tile.above(height));
					// Air passes. A non-air block passes only if it can be replaced and holds no
					// fluid.
					if (!space.isAir() && !(space.canBeReplaced() && space.getFluidState().isEmpty()))
						return false;
				}
			}
		}

		return true;
	}

	// Dirt, sand, snow, overworld stone or gravel, but not paths or farmland.
	private static boolean naturalGround(BlockState ground)
	{
		return (ground.is(BlockTags.DIRT) || ground.is(BlockTags.SAND) || ground.is(Blocks.SNOW_BLOCK)
			|| ground.is(BlockTags.BASE_STONE_OVERWORLD) || ground.is(Blocks.GRAVEL))
			&& !ground.is(Blocks.DIRT_PATH) && !ground.is(Blocks.FARMLAND);
	}

	private static void clear(WorldGenLevel level, BlockPos pos)
	{
		BlockState existing = level.getBlockState(pos);
		// This is the same test openGround uses, so clearing removes only what it accepted, and
		// never fluids.
		if (!existing.isAir() && existing.canBeReplaced() && existing.getFluidState().isEmpty())
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
	}

	private static void placePost(WorldGenLevel level, BlockPos pos)
	{
		for (int height = 0; height < 3; height++)
			clear(level, pos.above(height));
		// Placed after clearing, so clearing its own cell at height 0 cannot remove the post.
		level.setBlock(pos, Enemies.CHOMP_POST.get().defaultBlockState(), Block.UPDATE_CLIENTS);
	}
}
