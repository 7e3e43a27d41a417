// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a block type with its states, tags and numeric state ids.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

    // Every state of every block gets the next id as its block is made.
    private static final Map<BlockState, Integer> IDS = new HashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    /** A codec that writes nothing and reads a block made with default properties. */
    public static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(BlockBehaviour.Properties.of()));
    }

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        synchronized (IDS) {
            // Ids are handed out as each block is built, registered or not; Minecraft numbers
            // states after registration, so ids can differ.
            for (BlockState state : stateDefinition.getPossibleStates()) IDS.put(state, IDS.size());
        }
        registerDefaultState(stateDefinition.any());
    }

    public static int getId(BlockState state) {
        Integer id = IDS.get(state);
        return id == null ? 0 : id;
    }

    /** Drops what the block's loot table gives, on a server level (the tool is not read here). */
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                     @Nullable Entity entity, ItemStack tool) {
        if (!(level instanceof ServerLevel server) || state.getBlock().getLootTable().isEmpty()) return;
        // Minecraft also passes the block state, tool and block entity, so loot conditions on them
        // see nothing here.
        ContextMap.Builder params = new ContextMap.Builder().withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos));
        if (entity != null) params.withParameter(LootContextParams.THIS_ENTITY, entity);
        LootTable table = LootTable.get(state.getBlock().getLootTable().get());
        for (ItemStack stack : table.getRandomItems(new LootParams(server, params.create()), server.getRandom().nextLong())) {
            popResource(level, pos, stack);
        }
    }

    /** A dropped stack in the middle of the block, with the item entity's own small throw. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        // Fixed spot; Minecraft adds a random offset and checks the block-drop game rule first.
        ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.25, pos.getZ() + 0.5, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    @Override
    public String toString() {
        return "Block{" + (properties.id() == null ? "?" : properties.id().identifier()) + "}";
    }
}
