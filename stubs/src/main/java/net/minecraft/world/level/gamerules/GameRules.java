// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRules: the value of each game rule, default until set.
package net.minecraft.world.level.gamerules;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.flag.FeatureFlagSet;

import org.jetbrains.annotations.Nullable;

public final class GameRules {
    public static final GameRule<Boolean> KEEP_INVENTORY = bool(GameRuleCategory.PLAYER, false);
    public static final GameRule<Boolean> MOB_DROPS = bool(GameRuleCategory.DROPS, true);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    private static GameRule<Boolean> bool(GameRuleCategory category, boolean defaultValue) {
        return new GameRule<>(category, GameRuleType.BOOL, BoolArgumentType.bool(), GameRuleTypeVisitor::visitBoolean,
                Codec.BOOL, value -> value ? 1 : 0, defaultValue, FeatureFlagSet.of());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        Object value = values.get(rule);
        return value != null ? (T) value : rule.defaultValue();
    }

    public <T> void set(GameRule<T> rule, T value, @Nullable MinecraftServer server) {
        // The server argument is ignored here, where the game uses it to run the rule's change
        // handling.
        values.put(rule, value);
    }
}
