package com.torrivio.retro64plus.server;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.serialization.Codec;
import com.torrivio.retro64plus.platform.Services;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRuleCategory;
import net.minecraft.world.level.gamerules.GameRuleType;
import net.minecraft.world.level.gamerules.GameRuleTypeVisitor;
import net.minecraft.world.level.gamerules.GameRules;

/** Cross-loader game rules, registered under the player category. */
public final class ModGameRules {

    private ModGameRules() {}

    /** A registered boolean rule, readable from a server without depending on its loader type. */
    public interface Rule {
        /**
         * Reads the rule's current value for the given server.
         */
        boolean get(MinecraftServer server);
    }

    /** Register a boolean game rule with a fixed default; its value is read from the overworld. */
    public static Rule bool(String legacyName, String id, boolean defaultValue) {
        // The int view maps true to 1 and false to 0.
        Supplier<GameRule<Boolean>> rule = Services.PLATFORM.register(Registries.GAME_RULE, id,
                () -> new GameRule<>(GameRuleCategory.PLAYER, GameRuleType.BOOL,
                        BoolArgumentType.bool(), GameRuleTypeVisitor::visitBoolean,
                        Codec.BOOL, value -> value ? 1 : 0, defaultValue,
                        FeatureFlagSet.of()));
        // Always reads the overworld's rules, so every dimension shares one value. The rule is
        // looked up at call time, so this works only once registration has run.
        return server -> server.overworld().getGameRules().get(rule.get());
    }

    // Vanilla's keepInventory / mobDrops, read from the given level.
    public static boolean keepInventory(ServerLevel level) {
        return level.getGameRules().get(GameRules.KEEP_INVENTORY);
    }

    public static boolean mobLoot(ServerLevel level) {
        return level.getGameRules().get(GameRules.MOB_DROPS);
    }
}
