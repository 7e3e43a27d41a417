// Stand-in for Minecraft's net.minecraft.world.entity.MoverType: what causes an Entity.move.
package net.minecraft.world.entity;

public enum MoverType {
    SELF,
    PLAYER,
    PISTON
}
