// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.MoveControl: where a mob wants to walk and how fast; turns and pushes it there.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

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

    /** Faces the wanted spot and speeds up toward it (speed squared on the ground, as the game's walk gives;
     *  little in the air); jumps when walking into a wall. */
    public void tick() {
        if (!this.hasWanted) return;
        this.hasWanted = false;
        double dx = this.wantedX - this.mob.getX(), dz = this.wantedZ - this.mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 1.0E-4) return;
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        this.mob.setYRot(yaw);
        this.mob.yBodyRot = yaw;
        double speed = this.speedModifier * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        double push = this.mob.onGround() ? speed * speed : speed * 0.02;
        double jump = this.mob.onGround() && this.mob.horizontalCollision ? 0.42 : 0.0;
        this.mob.setDeltaMovement(this.mob.getDeltaMovement().add(dx / distance * push, jump, dz / distance * push));
    }
}
