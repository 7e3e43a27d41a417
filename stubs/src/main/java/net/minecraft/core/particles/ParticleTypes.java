// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: the particle kinds the mod spawns.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    /**
     * Unregistered here; each type just carries its id, unlike Minecraft's.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>(Identifier.withDefaultNamespace("block"));
    public static final SimpleParticleType POOF = simple("poof");
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final SimpleParticleType SMOKE = simple("smoke");

    private ParticleTypes() {}

    private static SimpleParticleType simple(String name) {
        return new SimpleParticleType(Identifier.withDefaultNamespace(name));
    }
}
