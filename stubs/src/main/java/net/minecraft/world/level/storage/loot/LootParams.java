// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootParams: the level and context a loot roll runs with.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextMap;

public final class LootParams {
    private final ServerLevel level;
    private final ContextMap params;

    public LootParams(ServerLevel level, ContextMap params) {
        this.level = level;
        this.params = params;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public ContextMap contextMap() {
        return params;
    }
}
