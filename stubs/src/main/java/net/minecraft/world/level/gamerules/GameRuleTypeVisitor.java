// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRuleTypeVisitor: visits game rules by value kind.
package net.minecraft.world.level.gamerules;

public interface GameRuleTypeVisitor {
    void visitBoolean(GameRule<Boolean> rule);
}
