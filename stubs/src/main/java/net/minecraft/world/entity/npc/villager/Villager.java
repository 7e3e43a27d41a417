// Stand-in for Minecraft's net.minecraft.world.entity.npc.villager.Villager: a villager (trades and work not modelled).
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }
}
