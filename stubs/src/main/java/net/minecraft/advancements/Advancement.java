// Stand-in for Minecraft's net.minecraft.advancements.Advancement: only its display is kept.
package net.minecraft.advancements;

import java.util.Optional;

public record Advancement(Optional<DisplayInfo> display) {
}
