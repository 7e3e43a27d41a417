// Stand-in for Minecraft's net.minecraft.advancements.AdvancementRewards: what completing an advancement gives.
package net.minecraft.advancements;

import net.minecraft.server.level.ServerPlayer;

public record AdvancementRewards() {
    public static final AdvancementRewards EMPTY = new AdvancementRewards();

    /** The stand-in keeps no experience, loot or recipes, so there is nothing to give. */
    public void grant(ServerPlayer player) {
    }
}
