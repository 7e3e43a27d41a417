// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a server level with its server, chunks, saved data and scheduled ticks.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements WorldGenLevel {
    private static final ExplosionDamageCalculator DEFAULT_DAMAGE = new ExplosionDamageCalculator();
    private static final int WORLD_BORDER = 29_999_984;

    /** A block tick due at a game time; the level's tick runs it. */
    public record ScheduledTick(BlockPos pos, Block block, long dueTime) {}

    private record Blast(Vec3 center, float radius) implements Explosion {}

    /** An entity event or (with a source) a damage event, as sent to the clients watching the entity. */
    public record EntityEvent(int entityId, byte event, @Nullable DamageSource damage) {}

    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage;
    private final Map<Long, ChunkAccess> chunks = new HashMap<>();
    protected final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    /** The entity and damage events so far, oldest first; each client connection reads on from where it was. */
    public final List<EntityEvent> entityEvents = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, Path dataFolder) {
        super(dimension, false);
        this.server = server;
        this.seed = seed;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    @Override
    public void broadcastEntityEvent(Entity entity, byte event) {
        // Events are only added to this list here; Minecraft sends a packet to the players
        // tracking the entity.
        entityEvents.add(new EntityEvent(entity.getId(), event, null));
    }

    @Override
    public void broadcastDamageEvent(Entity entity, DamageSource source) {
        entityEvents.add(new EntityEvent(entity.getId(), (byte) 0, source));
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    /** Where players join and respawn: on top of the column at 0, 0. */
    public BlockPos getSharedSpawnPos() {
        // Computed from the height at 0, 0 here; Minecraft reads the spawn point stored in the
        // level's data.
        return new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public Scoreboard getScoreboard() {
        return server.getScoreboard();
    }

    @Override
    public ChunkAccess getChunk(BlockPos pos) {
        ChunkPos chunk = new ChunkPos(pos);
        // Chunks are never loaded or generated here: a position not yet held gets a new
        // ChunkAccess, which this map keeps.
        return chunks.computeIfAbsent(ChunkPos.pack(chunk.x(), chunk.z()), k -> new ChunkAccess(chunk));
    }

    /** Normal difficulty, rising by a quarter over the level's first 76 days. */
    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // A fixed normal difficulty scaled by game time alone; Minecraft's also uses the
        // difficulty setting, the chunk's inhabited time and the moon.
        return new DifficultyInstance(2.0F * (0.75F + Math.clamp((getGameTime() - 72000) / 1440000F, 0F, 1F) * 0.25F));
    }

    @Override
    public void addFreshEntityWithPassengers(Entity entity) {
        addFreshEntity(entity);
    }

    /** Entities of exactly the given type that pass the filter. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> type, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity e : entities) {
            // Only a test that is itself the entity's type matches here; Minecraft asks the test
            // to cast, so a class-based test also matches.
            if ((Object) e.getType() == type && !e.isRemoved() && filter.test((T) e)) list.add((T) e);
        }
        return list;
    }

    public @Nullable Entity getEntity(UUID uuid) {
        for (Entity e : entities) {
            if (e.getUUID().equals(uuid)) return e;
        }
        return null;
    }

    /** Sends the particles to the players within 32 blocks and counts them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() != this || player.position().distanceToSqr(new Vec3(x, y, z)) >= 32 * 32) continue;
            player.connection.send(new ClientboundLevelParticlesPacket(particle, false, false, x, y, z,
                    (float) dx, (float) dy, (float) dz, (float) speed, count));
            sent++;
        }
        return sent;
    }

    /** Inside the world border. */
    public boolean mayInteract(Entity entity, BlockPos pos) {
        // The entity is ignored and the border is a fixed square here; Minecraft checks the
        // level's world border and spawn protection for players.
        return Math.abs(pos.getX()) < WORLD_BORDER && Math.abs(pos.getZ()) < WORLD_BORDER;
    }

    /** Hurts and pushes the entities in reach; blocks are left standing. */
    public void explode(@Nullable Entity source, @Nullable DamageSource damageSource,
                        @Nullable ExplosionDamageCalculator calculator, double x, double y, double z, float radius,
                        boolean fire, Level.ExplosionInteraction interaction) {
        // Fire and the interaction are ignored, no block breaks and exposure is taken as full,
        // unlike Minecraft's explosion.
        Blast blast = new Blast(new Vec3(x, y, z), radius);
        ExplosionDamageCalculator damage = calculator != null ? calculator : DEFAULT_DAMAGE;
        double reach = radius * 2.0;
        AABB area = new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
        for (Entity e : getEntities(null, area, e -> true)) {
            double near = 1.0 - Math.sqrt(e.position().distanceToSqr(blast.center())) / reach;
            if (near <= 0) continue;
            DamageSource hit = damageSource != null ? damageSource : e.damageSources().explosion(source, source);
            e.hurtServer(this, hit, damage.getEntityDamageAmount(blast, e, 1.0F));
            e.setDeltaMovement(e.getDeltaMovement().add(e.position().subtract(blast.center()).normalize().scale(near)));
        }
    }

    /** One game tick: the clock, the block ticks come due, then every entity; removed ones leave the list. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        for (ScheduledTick due : List.copyOf(scheduledTicks)) {
            if (due.dueTime() > gameTime) continue;
            scheduledTicks.remove(due);
            BlockState state = getBlockState(due.pos());
            if (state.is(due.block())) state.tick(this, due.pos(), random);
        }
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) continue;
            entity.setOldPosAndRot();
            entity.tickCount++;
            entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, getGameTime() + delay));
    }
}
