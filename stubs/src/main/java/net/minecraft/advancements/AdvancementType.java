// Stand-in for Minecraft's net.minecraft.advancements.AdvancementType: task, challenge or goal.
package net.minecraft.advancements;

public enum AdvancementType {
    TASK, CHALLENGE, GOAL
}
