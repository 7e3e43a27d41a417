// Stand-in for Minecraft's net.minecraft.world.level.Level: blocks in a map, entities in a list, a clock and a random.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps changed blocks in a map over optional flat layers, and entities in one list, with no
 * chunks, light or stored heightmaps. Every dimension gets the same build range, minY -64 and
 * height 384, where Minecraft gives the Nether and the End 0 to 256.
 */
public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    /** A flat generator's layers from minY up (empty: a void level); stored blocks override them. */
    public final List<BlockState> flatLayers = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    private final int minY = -64;
    private final int height = 384;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected final RandomSource random = RandomSource.create(System.nanoTime());
    protected long gameTime;
    private final Scoreboard scoreboard = new Scoreboard();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static long key(BlockPos pos) {
        return (pos.getX() & 0x3FFFFFFL) << 38 | (pos.getZ() & 0x3FFFFFFL) << 12 | (pos.getY() & 0xFFFL);
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public long getGameTime() {
        return gameTime;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RandomSource getRandom() {
        return random;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < minY || pos.getY() >= minY + height;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(key(pos));
        // Heights outside the build range read as plain air here, where Minecraft returns void
        // air.
        return state != null ? state : generated(pos);
    }

    private BlockState generated(BlockPos pos) {
        int layer = pos.getY() - minY;
        return layer >= 0 && layer < flatLayers.size() ? flatLayers.get(layer) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(key(pos));
    }

    /** Stores the state; keeps, updates, makes or drops the position's block entity to match. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: no neighbour or shape updates, client sync or placement and
        // removal callbacks happen, as Minecraft's setBlock does depending on the flags.
        if (isOutsideBuildHeight(pos)) return false;
        long key = key(pos);
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state == generated(pos)) blocks.remove(key);
        else blocks.put(key, state);
        BlockEntity be = blockEntities.get(key);
        if (be != null && old.getBlock() == state.getBlock()) {
            be.setBlockState(state);
        } else {
            if (be != null) blockEntities.remove(key);
            if (state.getBlock() instanceof EntityBlock eb) {
                BlockEntity made = eb.newBlockEntity(pos.immutable(), state);
                if (made != null) {
                    made.setLevel(this);
                    blockEntities.put(key, made);
                }
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always sets air and ignores isMoving; Minecraft leaves the position's fluid, so a
        // waterlogged block becomes water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** First height above the column's topmost block that the heightmap counts. */
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = minY + height - 1; y >= minY; y--) {
            if (type.isOpaque().test(getBlockState(pos.set(x, y, z)))) return y + 1;
        }
        return minY;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    /** Every entity in the level, removed ones included until the level drops them. */
    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    /** The level's block entities (what the client's renderer walks). */
    public List<BlockEntity> getBlockEntities() {
        return List.copyOf(blockEntities.values());
    }

    public @Nullable Entity getEntity(int id) {
        for (Entity e : entities) {
            if (e.getId() == id) return e;
        }
        return null;
    }

    public List<? extends Player> players() {
        List<Player> list = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p && !e.isRemoved()) list.add(p);
        }
        return list;
    }

    public @Nullable Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) {
            if (p.getUUID().equals(uuid)) return p;
        }
        return null;
    }

    /** Nearest non-spectator player within the distance (any distance when negative). */
    public @Nullable Player getNearestPlayer(Entity from, double distance) {
        Player best = null;
        double bestSqr = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : players()) {
            if (p.isSpectator()) continue;
            double d = p.distanceToSqr(from);
            if (d <= bestSqr) {
                best = p;
                bestSqr = d;
            }
        }
        return best;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) list.add(e);
        }
        return list;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) list.add(t);
            }
        }
        return list;
    }

    /** The server sends the event to watching clients; the client level overrides this to handle it. */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    /** The server tells the watching clients that the entity was hurt; a client level does nothing. */
    public void broadcastDamageEvent(Entity entity, DamageSource source) {
    }

    /** Particles are only drawn on the client; a server level shows none. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public enum ExplosionInteraction {
        MOB
    }
}
