// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType: a kind of particle, named by its id.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public class ParticleType<T extends ParticleOptions> {
    private final Identifier id;

    public ParticleType(Identifier id) {
        this.id = id;
    }

    public Identifier id() { return id; }
    @Override public String toString() { return id.toString(); }
}
