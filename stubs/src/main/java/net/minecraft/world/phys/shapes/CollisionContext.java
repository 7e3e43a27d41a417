// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext: who a shape is asked for.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public interface CollisionContext {
    @Nullable Entity getEntity();

    static CollisionContext empty() {
        return () -> null;
    }
}
