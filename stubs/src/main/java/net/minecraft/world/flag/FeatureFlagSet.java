// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagSet: a set of feature flags as a bit mask.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet(0L);
    private final long mask;

    private FeatureFlagSet(long mask) {
        this.mask = mask;
    }

    public static FeatureFlagSet of() {
        return EMPTY;
    }

    public boolean isEmpty() {
        return this.mask == 0L;
    }
}
