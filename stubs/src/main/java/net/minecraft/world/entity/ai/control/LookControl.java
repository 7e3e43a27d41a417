// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl: where a mob wants to look; turns its head there.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    protected boolean lookAtRequested;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        this.setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
    }

    public void setLookAt(double x, double y, double z) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.lookAtRequested = true;
    }

    /** Turns the head to the requested spot. */
    public void tick() {
        if (!this.lookAtRequested) return;
        this.lookAtRequested = false;
        // Turns the head in one step and ignores yMaxRotSpeed and xMaxRotAngle, which cap each
        // tick's turn in Minecraft.
        double dx = this.wantedX - this.mob.getX(), dy = this.wantedY - this.mob.getEyeY(), dz = this.wantedZ - this.mob.getZ();
        this.mob.yHeadRot = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        this.mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }
}
