// Stand-in for Minecraft's net.minecraft.world.InteractionResult: the outcome of a use or interaction.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, FAIL, PASS;

    /** True when the interaction was handled (nothing else should run). */
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
