// Stand-in for Minecraft's net.minecraft.world.entity.decoration.ArmorStand: an armor stand, possibly a marker.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ArmorStand extends LivingEntity {
    private boolean marker;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    /** A marker stand has no size, no collision and no gravity. */
    public boolean isMarker() {
        return this.marker;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
        this.setNoGravity(marker);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.setMarker(input.getBooleanOr("Marker", false));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only Marker is saved here; Minecraft also saves Small, ShowArms, NoBasePlate, Pose and
        // DisabledSlots.
        output.putBoolean("Marker", this.marker);
    }
}
