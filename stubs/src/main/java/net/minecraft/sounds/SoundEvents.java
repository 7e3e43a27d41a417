// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the vanilla sounds the mod names.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent STONE_STEP = create("block.stone.step");
    public static final SoundEvent GRAVEL_STEP = create("block.gravel.step");
    public static final SoundEvent SAND_STEP = create("block.sand.step");
    public static final SoundEvent GRASS_STEP = create("block.grass.step");
    public static final SoundEvent SNOW_STEP = create("block.snow.step");
    public static final SoundEvent WOOD_STEP = create("block.wood.step");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = create("ui.toast.challenge_complete");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = create("entity.experience_orb.pickup");
    public static final SoundEvent PLAYER_LEVELUP = create("entity.player.levelup");
    public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = Holder.direct(create("item.armor.equip_leather"));

    private SoundEvents() {}

    /**
     * Nothing is registered here, unlike Minecraft, which adds each sound to the built-in sound
     * registry.
     */
    private static SoundEvent create(String name) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(name));
    }
}
