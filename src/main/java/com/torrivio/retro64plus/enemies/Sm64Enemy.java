package com.torrivio.retro64plus.enemies;

import com.torrivio.retro64plus.combat.MarioAttack;

import net.minecraft.server.level.ServerPlayer;

/** An enemy that reacts to Mario's attacks. */
public interface Sm64Enemy {
    /** Coins dropped on death. */
    int coins();

    /** @return true if the attack was handled. */
    boolean onMarioAttack(ServerPlayer player, MarioAttack attack);
}
