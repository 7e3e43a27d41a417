package com.torrivio.retro64plus.world;

import com.torrivio.retro64plus.caps.CapTags;
import com.torrivio.retro64plus.sm64.Surfaces;
import com.torrivio.retro64plus.sm64.Units;
import com.torrivio.retro64plus.sm64.lib.SM64Surface;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

// Builds SM64 collision triangles from the block collision shapes around a position.
//
// Full cubes only emit faces toward neighbours that are not full cubes (or toward vanish-cap blocks); other shapes emit
// one box per AABB. Lava surfaces and a catch-all floor plane are added as well.
public final class CollisionBuilder
{
	// Boxes no taller than this get no side faces, so they act as steps rather than walls.
	static final double MAX_STEP = 0.5625;

	// Grown on demand; nine vertex coordinates and one kind per triangle.
	private int[] vertices = new int [36864];
	/**
	 * 4096 triangles times 9 coordinates is 36864. ensureCapacity doubles both arrays together to
	 * keep that ratio.
	 */
	private int[] kinds = new int [4096];
	private int count;

	public void build(BlockGetter level, BlockPos center, int radius, int below, int above, int minY)
	{
		// The arrays are reused, so each build overwrites the triangles of the last one.
		count = 0;
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		BlockPos.MutableBlockPos beside = new BlockPos.MutableBlockPos();

		for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
			for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {

				for (int y = Math.max(minY, center.getY() - below); y <= center.getY() + above; y++) {
					cursor.set(x, y, z);
					BlockState state = level.getBlockState(cursor);

					FluidState fluid = state.getFluidState();

					if (fluid.is(FluidTags.LAVA)) {
						// Added before the air and shape checks, because lava has no collision
						// shape but still gets a floor at its fluid height.
						float surface = y + fluid.getHeight(level, cursor);
						face(x, surface, z, x + 1, surface, z + 1, Direction.UP, SurfaceTypes.pack(Surfaces.BURNING, Surfaces.TERRAIN_STONE));
					}

					if (state.isAir())
						continue;

					VoxelShape shape = state.getCollisionShape(level, cursor);
					if (shape.isEmpty())
						continue;

					int kind = SurfaceTypes.of(state, level, cursor);
					boolean solid = state.isCollisionShapeFullBlock(level, cursor);

					if (solid) {
						// Full cube: only faces toward non-full neighbours or toward vanish-cap blocks.
						boolean passable = state.is(CapTags.VANISH_PASSABLE);

						for (Direction side : Direction.values()) {
							beside.setWithOffset(cursor, side);
							BlockState next = level.getBlockState(beside);

							// A face toward a vanish-cap block is kept, except between two vanish-cap blocks other than upward.
							boolean seeThrough = next.is(CapTags.VANISH_PASSABLE) && (!passable || side == Direction.UP);
							// Two adjacent full cubes emit nothing between them, so buried blocks
							// add no triangles.
							if (!next.isCollisionShapeFullBlock(level, beside) || seeThrough)
								face(x, y, z, x + 1, y + 1, z + 1, side, kind);
						}
					}
					else {
						// Any other shape: every box of it.
						for (AABB box : shape.toAabbs()) {
							box = box.move(x, y, z);

							// Low boxes get only top and bottom faces.
							boolean walkUp = box.getYsize() <= MAX_STEP;

							for (Direction side : Direction.values()) {
								if (!walkUp || !side.getAxis().isHorizontal())
									face(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ, side, kind);
							}
						}
					}
				}
			}
		}

		// Catch-all floor plane 70 blocks below the bottom of the world.
		float floor = minY - 70;
		// A 128 by 128 block square centred on the position.
		face(center.getX() - 64, floor, center.getZ() - 64, center.getX() + 64, floor, center.getZ() + 64,
		Direction.UP, SurfaceTypes.pack(Surfaces.DEFAULT, Surfaces.TERRAIN_STONE));
	}

	public int triangleCount()
	{
		return count;
	}

	// Copies the triangles into a contiguous native array, with at least one element even when there are none.
	public SM64Surface[] toSurfaces()
	{
		SM64Surface[] surfaces = (SM64Surface[]) new SM64Surface().toArray(Math.max(1, count));

		for (int i = 0; i < count; i++) {
			SM64Surface surface = surfaces[i];
			surface.type = SurfaceTypes.type(kinds[i]);
			surface.terrain = SurfaceTypes.terrain(kinds[i]);
			surface.force = 0;
			System.arraycopy(vertices, i * 9, surface.vertices, 0, 9);
		}

		return surfaces;
	}

	/** The face of the box (x0,y0,z0)-(x1,y1,z1) that points along {@code side}, wound to face it. */
	private void face(double x0, double y0, double z0, double x1, double y1, double z1, Direction side, int kind)
	{
		int ax = units(x0), ay = units(y0), az = units(z0);
		int bx = units(x1), by = units(y1), bz = units(z1);

		switch (side) {
			case UP -> quad(ax, by, az, ax, by, bz, bx, by, bz, bx, by, az, 0, 1, 0, kind);
			case DOWN -> quad(ax, ay, az, bx, ay, az, bx, ay, bz, ax, ay, bz, 0, -1, 0, kind);
			case NORTH -> quad(ax, ay, az, ax, by, az, bx, by, az, bx, ay, az, 0, 0, -1, kind);
			case SOUTH -> quad(ax, ay, bz, bx, ay, bz, bx, by, bz, ax, by, bz, 0, 0, 1, kind);
			case WEST -> quad(ax, ay, az, ax, ay, bz, ax, by, bz, ax, by, az, -1, 0, 0, kind);
			case EAST -> quad(bx, ay, az, bx, by, az, bx, by, bz, bx, ay, bz, 1, 0, 0, kind);
		}
	}

	private void quad(int ax, int ay, int az,
					  int bx, int by, int bz,
	                  int cx, int cy, int cz,
	                  int dx, int dy, int dz,
	                  int nx, int ny, int nz, int kind)
	{
		triangle(ax, ay, az, bx, by, bz, cx, cy, cz, nx, ny, nz, kind);
		// The quad a-b-c-d is split along the a-c diagonal.
		triangle(ax, ay, az, cx, cy, cz, dx, dy, dz, nx, ny, nz, kind);
	}

	private void triangle(int ax, int ay, int az, int bx, int by, int bz, int cx, int cy, int cz, int nx, int ny, int nz, int kind)
	{
		// Cross product (b - a) x (c - a), in longs so the products cannot overflow.
		long ux = bx - ax, uy = by - ay, uz = bz - az;
		long vx = cx - ax, vy = cy - ay, vz = cz - az;

		long wx = uy * vz - uz * vy;
		long wy = uz * vx - ux * vz;
		long wz = ux * vy - uy * vx;

		// Rounding to units can collapse a thin box to zero area. Such triangles are dropped.
		if (wx == 0 && wy == 0 && wz == 0)
			return;

		// Swap b and c when the winding's normal points away from the face normal.
		boolean flip = wx * nx + wy * ny + wz * nz < 0;

		ensureCapacity();
		int o = count * 9;
		vertices[o    ] = ax; vertices[o + 1] = ay; vertices[o + 2] = az;
		vertices[o + 3] = flip ? cx : bx; vertices[o + 4] = flip ? cy : by; vertices[o + 5] = flip ? cz : bz;
		vertices[o + 6] = flip ? bx : cx; vertices[o + 7] = flip ? by : cy; vertices[o + 8] = flip ? bz : cz;
		kinds[count++] = kind;
	}

	private void ensureCapacity()
	{
		if (count < kinds.length)
			return;

		kinds = Arrays.copyOf(kinds, kinds.length * 2);
		vertices = Arrays.copyOf(vertices, vertices.length * 2);
	}

	private static int units(double blocks)
	{
		return Math.round(Units.toSm64(blocks));
	}

	// Copy of the nine vertex coordinates of triangle i.
	int[] triangle(int i)
	{
		return Arrays.copyOfRange(vertices, i * 9, i * 9 + 9);
	}
}
