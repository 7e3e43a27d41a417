package com.torrivio.retro64plus.enemies;

import com.mojang.serialization.MapCodec;
import com.torrivio.retro64plus.sm64.Units;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The post a Chain Chomp is tethered to. Each ground pound sinks it further; after
 * {@link #MAX_POUNDS} pounds it is removed and its Chomp goes free.
 *
 * <p>Height: top = (205 - 190 * pounds / 3) / 110 blocks.
 */
public final class ChompPostBlock extends BaseEntityBlock {
    public static final MapCodec<ChompPostBlock> CODEC = simpleCodec(ChompPostBlock::new);
    /**
     * The third pound spends the post. This is also the top index of SHAPES and of POUNDS.
     */
    public static final int MAX_POUNDS = 3;
    public static final IntegerProperty POUNDS = IntegerProperty.create("pounds", 0, MAX_POUNDS);

    /**
     * Heights are in 1/110 block: top(0..3) ≈ 1.864, 1.288, 0.712, 0.136.
     */
    public static final double TOP_UNITS = 205;
    public static final double SINK_UNITS = 190;

    /**
     * One shape per POUNDS value, indexed directly by it.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[MAX_POUNDS + 1];

    static {
        for (int p = 0; p <= MAX_POUNDS; p++) {
            // A centred column 0.46 wide. At 0 pounds it reaches into the block above.
            SHAPES[p] = Shapes.create(new AABB(0.27, 0, 0.27, 0.73, top(p), 0.73));
        }
    }

    public ChompPostBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(POUNDS, 0));
    }

    public static double top(int pounds) {
        return (TOP_UNITS - SINK_UNITS * pounds / MAX_POUNDS) / Units.PER_BLOCK;
    }

    @Override
    protected MapCodec<ChompPostBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POUNDS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(POUNDS)];
    }

    /** Removes the post unless it is not fully pounded and a living Chomp is still tied to it. */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Scheduled by a final pound and by a Chomp's death. A fully pounded post is always
        // removed; its Chomp frees itself on its own tick.
        if (state.getValue(POUNDS) < MAX_POUNDS && !level.getEntitiesOfClass(ChainChompEntity.class,
                new AABB(pos).inflate(ChainChompEntity.NOTICE),
                c -> c.isAlive() && c.post().filter(pos::equals).isPresent()).isEmpty()) {
            return; // an attached Chomp still guards it - keep it
        }
        level.removeBlock(pos, false);
        level.sendParticles(ParticleTypes.POOF, pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5,
                12, 0.3, 0.1, 0.3, 0.02);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE; // drawn by the block entity renderer
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChompPostBlockEntity(pos, state);
    }

    /** Server side of a ground pound landing on a post. Returns true if a post was hit. */
    public static boolean onGroundPound(ServerLevel level, ServerPlayer player, Vec3 at) {
        // Sample the block just under the landing point, then the one below it.
        BlockPos pos = BlockPos.containing(at.x, at.y - 0.01, at.z);
        // The 0.01 drop puts a landing on a block boundary into the block below. A second sample
        // is needed because an unpounded top (≈1.86) lies in the block above the post.
        for (int i = 0; i < 2; i++) {
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof ChompPostBlock)) {
                pos = pos.below();
                continue;
            }
            int pounds = state.getValue(POUNDS);
            // The top must be within 0.5 of the landing. A post at y 64 with 0 pounds has its top
            // at 65.864.
            if (pounds >= MAX_POUNDS || Math.abs(pos.getY() + top(pounds) - at.y) > 0.5) {
                return false; // already spent, or the landing isn't on the post's top
            }
            // Without permission the hit still returns true, but the post does not sink.
            if (level.mayInteract(player, pos) && !player.blockActionRestricted(level, pos, player.gameMode.getGameModeForPlayer())) {
                level.setBlock(pos, state.setValue(POUNDS, pounds + 1), Block.UPDATE_ALL);
                // The Chomp frees itself on its next tick when it reads MAX_POUNDS, before this
                // removal.
                if (pounds + 1 >= MAX_POUNDS) {
                    // Fully pounded: remove the post after a delay.
                    level.scheduleTick(pos, state.getBlock(), REMOVE_DELAY_TICKS);
                }
                // Notify every Chomp tied to this post.
                BlockPos post = pos;
                for (ChainChompEntity chomp : level.getEntitiesOfClass(ChainChompEntity.class,
                        new AABB(post).inflate(ChainChompEntity.NOTICE),
                        c -> c.post().filter(post::equals).isPresent())) {
                    chomp.postPounded();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 60 ticks, three seconds at 20 per second.
     */
    static final int REMOVE_DELAY_TICKS = 60;
}
