// Stand-in for Minecraft's net.minecraft.world.scores.PlayerTeam: a named team of the scoreboard.
package net.minecraft.world.scores;

public class PlayerTeam extends Team {
    private final String name;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
