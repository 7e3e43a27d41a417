// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRule: a game rule's kind, codecs and default value.
package net.minecraft.world.level.gamerules;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.serialization.Codec;

import java.util.function.BiConsumer;
import java.util.function.ToIntFunction;

import net.minecraft.world.flag.FeatureFlagSet;

public final class GameRule<T> {
    private final GameRuleCategory category;
    private final GameRuleType type;
    private final ArgumentType<T> argument;
    private final BiConsumer<GameRuleTypeVisitor, GameRule<T>> visitorCaller;
    private final Codec<T> valueCodec;
    private final ToIntFunction<T> commandResult;
    private final T defaultValue;
    private final FeatureFlagSet requiredFeatures;

    public GameRule(GameRuleCategory category, GameRuleType type, ArgumentType<T> argument,
                    BiConsumer<GameRuleTypeVisitor, GameRule<T>> visitorCaller, Codec<T> valueCodec,
                    ToIntFunction<T> commandResult, T defaultValue, FeatureFlagSet requiredFeatures) {
        this.category = category;
        this.type = type;
        this.argument = argument;
        this.visitorCaller = visitorCaller;
        this.valueCodec = valueCodec;
        this.commandResult = commandResult;
        this.defaultValue = defaultValue;
        this.requiredFeatures = requiredFeatures;
    }

    public T defaultValue() {
        return defaultValue;
    }
}
