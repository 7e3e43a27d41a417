// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure: only a registry element and map key here.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
