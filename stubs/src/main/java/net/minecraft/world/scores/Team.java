// Stand-in for Minecraft's net.minecraft.world.scores.Team: a team; its members are allies.
package net.minecraft.world.scores;

import org.jetbrains.annotations.Nullable;

public abstract class Team {
    public boolean isAlliedTo(@Nullable Team other) {
        return other != null && this == other;
    }
}
