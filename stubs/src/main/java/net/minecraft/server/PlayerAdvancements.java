// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements: a player's advancement progress.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    /** The criteria done so far, per advancement id. */
    private final Map<Identifier, Set<String>> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    /** Marks a criterion done; when it was the last one, the advancement completes and grants its rewards. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        Set<String> criteria = advancement.value().criteria();
        Set<String> done = progress.computeIfAbsent(advancement.id(), id -> new HashSet<>());
        if (!criteria.contains(criterion) || !done.add(criterion)) return false;
        if (done.size() == criteria.size()) advancement.value().rewards().grant(player);
        return true;
    }
}
