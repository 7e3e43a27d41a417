// Stand-in for Minecraft's net.minecraft.core.BlockPos: the integer position of a block.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Position;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    /**
     * Three VarInts here; Minecraft sends a position as one packed long.
     */
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BlockPos::getX, ByteBufCodecs.VAR_INT, BlockPos::getY,
            ByteBufCodecs.VAR_INT, BlockPos::getZ, BlockPos::new);
    /** Saved as [x, y, z]. */
    public static final Codec<BlockPos> CODEC = Codec.INT.listOf().xmap(ints -> {
        // Throws on a wrong size; Minecraft's codec returns a decode error instead.
        if (ints.size() != 3) throw new IllegalStateException("BlockPos needs 3 ints, got " + ints);
        return new BlockPos(ints.get(0), ints.get(1), ints.get(2));
    }, pos -> List.of(pos.getX(), pos.getY(), pos.getZ()));

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos containing(Position p) {
        return containing(p.x(), p.y(), p.z());
    }

    /** Every position in the box, x fastest; like the game, it yields one reused mutable position. */
    public static Iterable<BlockPos> betweenClosed(int x1, int y1, int z1, int x2, int y2, int z2) {
        int w = x2 - x1 + 1, h = y2 - y1 + 1, total = w * h * (z2 - z1 + 1);
        return () -> new Iterator<>() {
            private final MutableBlockPos cursor = new MutableBlockPos();
            private int index;

            @Override public boolean hasNext() { return index < total; }

            @Override public BlockPos next() {
                if (index >= total) throw new NoSuchElementException();
                int i = index++;
                return cursor.set(x1 + i % w, y1 + i / w % h, z1 + i / w / h);
            }
        };
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos above() { return above(1); }
    public BlockPos above(int n) { return offset(0, n, 0); }
    public BlockPos below() { return offset(0, -1, 0); }
    public BlockPos relative(Direction d) { return relative(d, 1); }

    public BlockPos relative(Direction d, int n) {
        return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n);
    }

    public BlockPos immutable() { return this; }
    public MutableBlockPos mutable() { return new MutableBlockPos().set(getX(), getY(), getZ()); }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos set(int x, int y, int z) {
            setX(x);
            setY(y);
            setZ(z);
            return this;
        }

        public MutableBlockPos setWithOffset(Vec3i pos, Direction d) {
            return set(pos.getX() + d.getStepX(), pos.getY() + d.getStepY(), pos.getZ() + d.getStepZ());
        }

        public MutableBlockPos move(int dx, int dy, int dz) {
            return set(getX() + dx, getY() + dy, getZ() + dz);
        }

        @Override
        public BlockPos offset(int dx, int dy, int dz) {
            return new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
        }

        @Override public BlockPos immutable() { return new BlockPos(getX(), getY(), getZ()); }
    }
}
