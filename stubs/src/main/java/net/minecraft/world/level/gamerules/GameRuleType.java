// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRuleType: the value kind of a game rule.
package net.minecraft.world.level.gamerules;

public enum GameRuleType {
    BOOL
}
