// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector: a mob's goals by priority, run each tick.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final Set<Goal> running = new HashSet<>();

    public void addGoal(int priority, Goal goal) {
        this.goals.add(new Entry(priority, goal));
        this.goals.sort(Comparator.comparingInt(Entry::priority));
    }

    /** The goals, lowest priority number (most important) first. */
    public List<Entry> getAvailableGoals() {
        return this.goals;
    }

    /** Stops goals that can't go on, starts usable ones whose flags are free (or held by a less important,
     *  interruptable goal, which stops), then ticks the running ones. */
    public void tick() {
        for (Entry e : this.goals) {
            if (this.running.contains(e.goal()) && !e.goal().canContinueToUse()) this.stop(e.goal());
        }
        for (Entry e : this.goals) {
            if (this.running.contains(e.goal())) continue;
            List<Entry> held = this.goals.stream().filter(o -> this.running.contains(o.goal())
                    && !Collections.disjoint(o.goal().getFlags(), e.goal().getFlags())).toList();
            if (held.stream().anyMatch(o -> o.priority() <= e.priority() || !o.goal().isInterruptable())) continue;
            if (!e.goal().canUse()) continue;
            held.forEach(o -> this.stop(o.goal()));
            e.goal().start();
            this.running.add(e.goal());
        }
        for (Entry e : this.goals) {
            if (this.running.contains(e.goal())) e.goal().tick();
        }
    }

    private void stop(Goal goal) {
        goal.stop();
        this.running.remove(goal);
    }

    public record Entry(int priority, Goal goal) {
    }
}
