// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers: the serializers the mod's entities use.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;

import java.util.Optional;

/**
 * Only five serializers and none registered; the game registers each one so it can be sent by
 * numeric id.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_LONG);
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.forValueType(ByteBufCodecs.stringUtf8(32767));
    public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS =
            EntityDataSerializer.forValueType(ByteBufCodecs.optional(BlockPos.STREAM_CODEC));

    private EntityDataSerializers() {}
}
