/*
 * Decides, for each incoming move packet, whether a Mario player's move is accepted, and uses that
 * decision to skip vanilla's collision tests for the same packet. The head of handleMovePlayer
 * sets a per-listener flag. With the config check off, the flag is set for any Mario move;
 * otherwise it is set only for moves within the distance limits whose core box is clear of blocks.
 * The collision and moved-wrongly hooks read the flag later in the same call, so the head hook
 * must run first. A tail hook clears the floating flag for Mario with the wing cap.
 */
package com.torrivio.retro64plus.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.torrivio.retro64plus.MarioHooks;
import com.torrivio.retro64plus.caps.CapTags;
import com.torrivio.retro64plus.caps.MarioCap;
import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.server.ServerCaps;
import com.torrivio.retro64plus.util.Compat;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Exempts Mario's accepted moves from vanilla's player-hitbox collision checks,
 * including the "moved wrongly" check.
 */
@Mixin(ServerGamePacketListenerImpl.class)
abstract class ServerGamePacketListenerImplMixin {
    // Largest accepted move per packet: horizontal distance and vertical delta.
    @Unique private static final double MAX_HORIZONTAL = 3.0;
    /**
     * Compared against the absolute vertical delta, so it limits both rising and falling moves.
     */
    @Unique private static final double MAX_VERTICAL = 4.0;

    // Small box around Mario's body that must stay clear of block collision shapes.
    @Unique private static final double CORE_HALF_WIDTH = 0.1;
    /**
     * With CORE_TOP this makes a box 0.2 wide that spans 0.6 to 1.0 above the feet. At y = 64.0,
     * for example, it covers y 64.6 to 65.0.
     */
    @Unique private static final double CORE_BOTTOM = 0.6;
    @Unique private static final double CORE_TOP = 1.0;

    @Shadow public ServerPlayer player;
    @Shadow private boolean clientIsFloating;

    /**
     * Result of the latest check. It lives on the listener, so there is one per connection, and it
     * is reset at the start of each on-thread packet.
     */
    @Unique private boolean retro64plus$marioMove;

    @Inject(method = "handleMovePlayer", at = @At("HEAD"))
    private void retro64plus$checkMarioMove(ServerboundMovePlayerPacket packet, CallbackInfo ci) {
        // A call made off the server thread leaves the flag as it was; only the call on the server
        // thread recomputes it.
        if (!Compat.server(player).isSameThread()) return;
        // Cleared before the Mario test, so a non-Mario player or a rejected move never inherits
        // an earlier acceptance.
        retro64plus$marioMove = false;
        if (!MarioHooks.isServerMario(player)) return;

        // With the config check off, every Mario move is accepted without the distance or block
        // tests.
        if (!Retro64PlusConfig.server().marioMoveCheck) {
            retro64plus$marioMove = true;
            return;
        }

        // A packet without a position returns the current coordinate, which makes its delta zero
        // on that axis.
        double x = packet.getX(player.getX());
        double y = packet.getY(player.getY());
        double z = packet.getZ(player.getZ());
        double dx = x - player.getX();
        double dy = y - player.getY();
        double dz = z - player.getZ();

        // Squares are compared to avoid a square root. For example, dx = dz = 2 gives 8, which is
        // within 9 and accepted; dx = dz = 2.2 gives 9.68, which is rejected.
        retro64plus$marioMove = dx * dx + dz * dz <= MAX_HORIZONTAL * MAX_HORIZONTAL
                && Math.abs(dy) <= MAX_VERTICAL
                && !retro64plus$coreInBlock(x, y, z);
    }

    // Whether the core box at the target position overlaps a block's collision shape.
    // Never in water; with the vanish cap, vanish-passable blocks are ignored.
    @Unique
    private boolean retro64plus$coreInBlock(double x, double y, double z) {
        // In water the test always reports clear, so moves made there pass whatever blocks are
        // nearby.
        if (player.isInWater()) return false;
        boolean vanish = ServerCaps.has(player, MarioCap.VANISH);
        AABB core = new AABB(
                x - CORE_HALF_WIDTH, y + CORE_BOTTOM, z - CORE_HALF_WIDTH,
                x + CORE_HALF_WIDTH, y + CORE_TOP, z + CORE_HALF_WIDTH);
        ServerLevel level = player.level();
        // Floors the box corners to block positions. At x = 10.05 the box spans 9.95 to 10.15, so
        // columns 9 and 10 are checked, giving at most eight positions in total.
        for (BlockPos pos : BlockPos.betweenClosed(
                Mth.floor(core.minX), Mth.floor(core.minY), Mth.floor(core.minZ),
                Mth.floor(core.maxX), Mth.floor(core.maxY), Mth.floor(core.maxZ))) {
            BlockState state = level.getBlockState(pos);
            if (vanish && state.is(CapTags.VANISH_PASSABLE)) {
                continue;
            }
            // Collision shapes are block-local, so each box is shifted by the position before the
            // overlap test. An empty shape yields no boxes.
            for (AABB box : state.getCollisionShape(level, pos).toAabbs()) {
                if (box.move(pos).intersects(core)) return true;
            }
        }
        return false;
    }

    @Inject(method = "isEntityCollidingWithAnythingNew", at = @At("HEAD"), cancellable = true)
    private void retro64plus$marioCollides(LevelReader level, Entity entity, AABB box, double x, double y, double z,
                                           CallbackInfoReturnable<Boolean> cir) {
        // Only this listener's own player is exempt, and only while the flag from this packet's
        // check is set.
        if (retro64plus$marioMove && entity == player) cir.setReturnValue(false);
    }

    // Also skips the collision test behind the "moved wrongly" check.
    @WrapOperation(method = "handlePlayerPositionChange",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;noCollision(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;)Z"))
    private boolean retro64plus$marioMovedWrongly(ServerLevel level, Entity entity, AABB box, Operation<Boolean> original) {
        // For an accepted Mario move, the real noCollision query is not run and false goes to the
        // caller. Otherwise the original call proceeds unchanged.
        if (retro64plus$marioMove) return false;
        return original.call(level, entity, box);
    }

    @Inject(method = "handleMovePlayer", at = @At("TAIL"))
    private void retro64plus$marioNotFloating(ServerboundMovePlayerPacket packet, CallbackInfo ci) {
        // clientIsFloating feeds vanilla's floating kick; Mario with the wing cap is exempt.
        if (MarioHooks.isServerMario(player) && ServerCaps.has(player, MarioCap.WING)) {
            // Runs after vanilla's own update for the packet, so it overrides whatever value
            // vanilla computed.
            this.clientIsFloating = false;
        }
    }
}
