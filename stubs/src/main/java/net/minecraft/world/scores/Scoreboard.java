// Stand-in for Minecraft's net.minecraft.world.scores.Scoreboard: the teams and who is on which (no objectives here).
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team named '" + name + "' already exists");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    /** Puts a scoreboard name (an entity's) on the team, leaving any other. */
    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        return teamsByPlayer.put(player, team) != team;
    }

    public @Nullable PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }
}
