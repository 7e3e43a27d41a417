// Stand-in for Minecraft's net.minecraft.world.entity.animal.wolf.Wolf: a tamable wolf (its behaviour is not modelled here).
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }
}
