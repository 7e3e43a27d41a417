// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRuleCategory: the group a game rule is listed under.
package net.minecraft.world.level.gamerules;

public enum GameRuleCategory {
    PLAYER, DROPS
}
