// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType: the sounds a block makes (the step sound here).
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Only the step sound; Minecraft's also carries volume, pitch and four other sounds.
 */
public class SoundType {
    public static final SoundType STONE = new SoundType(SoundEvents.STONE_STEP);
    public static final SoundType WOOD = new SoundType(SoundEvents.WOOD_STEP);
    public static final SoundType GRAVEL = new SoundType(SoundEvents.GRAVEL_STEP);
    public static final SoundType GRASS = new SoundType(SoundEvents.GRASS_STEP);
    public static final SoundType SNOW = new SoundType(SoundEvents.SNOW_STEP);

    private final SoundEvent stepSound;

    public SoundType(SoundEvent stepSound) {
        this.stepSound = stepSound;
    }

    public SoundEvent getStepSound() {
        return stepSound;
    }
}
