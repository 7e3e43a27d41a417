// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's copy of a level, with local sounds.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    /** A sound played on this client only; the sound engine picks these up. */
    public record LocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {}

    public final List<LocalSound> localSounds = new ArrayList<>();
    /** The server's level this one shows: its blocks are read through (the stand-in for chunk data). */
    @Nullable
    private final Level server;

    public ClientLevel(ResourceKey<Level> dimension) {
        this(dimension, null);
    }

    public ClientLevel(ResourceKey<Level> dimension, @Nullable Level server) {
        super(dimension, true);
        this.server = server;
    }

    @Nullable
    public Level serverLevel() {
        return server;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server != null ? server.getBlockState(pos) : super.getBlockState(pos);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return server != null ? server.getBlockEntity(pos) : super.getBlockEntity(pos);
    }

    @Override
    public List<BlockEntity> getBlockEntities() {
        return server != null ? server.getBlockEntities() : super.getBlockEntities();
    }

    /** Each entity runs its own tick, as the client's level does; its old position, position and tick count come
     *  from the server's copy (ClientPacketListener), as the tracking packets and their interpolation give them. */
    public void tickEntities() {
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
    }

    /** Drops an entity the server no longer has. */
    public void removeEntity(Entity entity) {
        entity.discard();
        entities.remove(entity);
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
        localSounds.add(new LocalSound(x, y, z, sound, source, volume, pitch, distanceDelay));
    }
}
