// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: the vanilla status effects the mod reads.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> SPEED = register("speed");
    public static final Holder<MobEffect> SLOWNESS = register("slowness");
    public static final Holder<MobEffect> POISON = register("poison");
    public static final Holder<MobEffect> LEVITATION = register("levitation");
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling");

    private MobEffects() {
    }

    /**
     * Unregistered direct holders here; Minecraft registers each effect and returns a reference
     * holder.
     */
    private static Holder<MobEffect> register(String name) {
        return Holder.direct(new MobEffect(name));
    }
}
