// Stand-in for Minecraft's net.minecraft.advancements.Advancement: its display, rewards and the names of its criteria.
package net.minecraft.advancements;

import java.util.Optional;
import java.util.Set;

public record Advancement(Optional<DisplayInfo> display, AdvancementRewards rewards, Set<String> criteria) {
}
