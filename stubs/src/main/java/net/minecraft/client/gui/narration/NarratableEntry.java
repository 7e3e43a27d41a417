// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratableEntry: a widget the narrator may read (marker only).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
