// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.MoveControl: where a mob wants to walk and how fast (walking comes later).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speedModifier) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speedModifier;
        this.hasWanted = true;
    }
}
