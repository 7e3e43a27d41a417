// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector: a mob's goals by priority (running them comes later).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        this.goals.add(new Entry(priority, goal));
        this.goals.sort(Comparator.comparingInt(Entry::priority));
    }

    /** The goals, lowest priority number (most important) first. */
    public List<Entry> getAvailableGoals() {
        return this.goals;
    }

    public record Entry(int priority, Goal goal) {
    }
}
