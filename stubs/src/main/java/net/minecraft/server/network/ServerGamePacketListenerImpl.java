// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's server-side connection and its move checks.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public ServerPlayer player;
    private boolean clientIsFloating;
    /** Packets waiting for the connection to carry them to the client. */
    protected final List<Packet<?>> outgoing = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.connection = this;
    }

    public void send(Packet<?> packet) {
        outgoing.add(packet);
    }

    /** The client's respawn command: a dead player comes back as a new player on this connection. */
    public void handleRespawn() {
        if (player.getHealth() > 0.0F) return;
        player = server.getPlayerList().respawn(player);
    }

    public void handleMovePlayer(ServerboundMovePlayerPacket packet) {
        ServerLevel level = player.level();
        handlePlayerPositionChange(level, packet.getX(player.getX()), packet.getY(player.getY()), packet.getZ(player.getZ()));
    }

    /**
     * Moves the player to the sent position. Reverts when the server's own move ends elsewhere
     * ("moved wrongly") though the spot is clear, or when the spot overlaps blocks the old box did not.
     */
    private void handlePlayerPositionChange(ServerLevel level, double x, double y, double z) {
        double fromX = player.getX(), fromY = player.getY(), fromZ = player.getZ();
        AABB box = player.getBoundingBox();
        player.move(MoverType.PLAYER, new Vec3(x - fromX, y - fromY, z - fromZ));
        double ex = x - player.getX(), ey = y - player.getY(), ez = z - player.getZ();
        boolean movedWrongly = ex * ex + ey * ey + ez * ez > 0.0625;
        player.setPos(x, y, z);
        if (movedWrongly && level.noCollision(player, player.getBoundingBox().inflate(-1.0E-5))
                || isEntityCollidingWithAnythingNew(level, player, box, x, y, z)) {
            player.setPos(fromX, fromY, fromZ);
            return;
        }
        // Floating: not falling, with nothing solid just below.
        clientIsFloating = y - fromY >= -0.03125 && level.noCollision(player.getBoundingBox().move(0, -0.0625, 0));
    }

    /** Whether the box moved to x, y, z overlaps a block shape the old box did not. */
    private boolean isEntityCollidingWithAnythingNew(LevelReader level, Entity entity, AABB box, double x, double y, double z) {
        AABB moved = box.move(x - (box.minX + box.maxX) / 2, y - box.minY, z - (box.minZ + box.maxZ) / 2).inflate(-1.0E-5);
        AABB old = box.inflate(-1.0E-5);
        for (VoxelShape shape : level.getBlockCollisions(entity, moved)) {
            for (AABB part : shape.toAabbs()) {
                if (part.intersects(moved) && !part.intersects(old)) return true;
            }
        }
        return false;
    }
}
