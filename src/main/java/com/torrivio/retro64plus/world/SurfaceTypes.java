package com.torrivio.retro64plus.world;

import com.torrivio.retro64plus.caps.CapTags;
import com.torrivio.retro64plus.sm64.Surfaces;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

// Maps blocks to SM64 surface type and terrain ids, packed into one int (type in the high 16 bits, terrain in the low).
public final class SurfaceTypes
{
	private SurfaceTypes()
	{
	}

	public static int of(BlockState state, BlockGetter level, BlockPos pos)
	{
		// Vanish-cap blocks first, so they win over friction and speed.
		if (state.is(CapTags.VANISH_PASSABLE))
			return pack(Surfaces.VANISH_CAP_WALLS, terrain(state.getSoundType()));

		// Slippery blocks.
		if (state.getBlock().getFriction() >= 0.7f) {
			// The default block friction is 0.6, so only blocks slipperier than ordinary ones
			// match.
			return pack(Surfaces.ICE, Surfaces.TERRAIN_SNOW);
		}

		// Slowing blocks.
		if (state.getBlock().getSpeedFactor() < 0.6f) {
			// The default speed factor is 1.0, so only blocks that slow movement noticeably match.
			return pack(Surfaces.SHALLOW_QUICKSAND, Surfaces.TERRAIN_SAND);
		}

		return pack(Surfaces.DEFAULT, terrain(state.getSoundType()));
	}

	static short type(int packed)
	{
		// An arithmetic shift keeps a negative type's sign, so pack(-1, 5) gives 0xFFFF0005 and
		// reads back as -1.
		return (short) (packed >> 16);
	}

	static short terrain(int packed)
	{
		return (short) packed;
	}

	static int pack(short type, short terrain)
	{
		// Masking stops a negative terrain from sign-extending over the type bits.
		return (type << 16) | (terrain & 0xFFFF);
	}

	// Terrain id chosen from the block's step sound.
	private static short terrain(SoundType sound)
	{
		SoundEvent step = sound.getStepSound();

		if (step == SoundEvents.GRAVEL_STEP || step == SoundEvents.SAND_STEP)
			return Surfaces.TERRAIN_SAND;
		if (step == SoundEvents.GRASS_STEP)
			return Surfaces.TERRAIN_GRASS;
		if (step == SoundEvents.SNOW_STEP)
			return Surfaces.TERRAIN_SNOW;
		if (step == SoundEvents.WOOD_STEP)
			return Surfaces.TERRAIN_SPOOKY;

		return Surfaces.TERRAIN_STONE;
	}
}
