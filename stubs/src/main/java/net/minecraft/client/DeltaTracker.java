// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: the partial tick of the frame being drawn.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    /** The fraction of the current game tick; with runsNormally false it also counts while paused. */
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
