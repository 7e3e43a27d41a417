// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundMovePlayerPacket: a player's move sent to the server.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Built directly here; the game's class is abstract and is made through its Pos, PosRot, Rot and
 * StatusOnly subclasses.
 */
public class ServerboundMovePlayerPacket implements Packet<Object> {
    protected final double x, y, z;
    protected final float yRot, xRot;
    protected final boolean onGround, hasPos, hasRot;

    public ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot, boolean onGround,
                                       boolean hasPos, boolean hasRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        this.onGround = onGround;
        this.hasPos = hasPos;
        this.hasRot = hasRot;
    }

    public double getX(double fallback) { return hasPos ? x : fallback; }
    public double getY(double fallback) { return hasPos ? y : fallback; }
    public double getZ(double fallback) { return hasPos ? z : fallback; }
    public float getYRot(float fallback) { return hasRot ? yRot : fallback; }
    public float getXRot(float fallback) { return hasRot ? xRot : fallback; }
    public boolean isOnGround() { return onGround; }
}
