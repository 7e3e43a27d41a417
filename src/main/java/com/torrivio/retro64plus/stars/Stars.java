/*
 * Registers the Power Star entity type and defines the boss-type tag. It also builds star id
 * strings from a category prefix plus an identifier. POWER_STAR stays null until register() runs,
 * and PowerStarEntity's full constructor calls it.
 */
package com.torrivio.retro64plus.stars;

import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.util.Compat;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** The star entity type, the boss tag and the star id namespaces. */
public final class Stars {
    /**
     * Null until register() assigns it; creating a star before that throws a NullPointerException.
     */
    public static Supplier<EntityType<PowerStarEntity>> POWER_STAR;

    public static final TagKey<EntityType<?>> BOSSES = TagKey.create(
            Registries.ENTITY_TYPE,
            Identifier.fromNamespaceAndPath("retro64plus", "star_bosses"));

    private Stars() {
    }

    /**
     * Must run before any star is spawned. The 0.8 by 0.8 size is what PowerStarEntity's pickup
     * reach is added to.
     */
    public static void register() {
        POWER_STAR = Services.PLATFORM.register(
                Registries.ENTITY_TYPE,
                "power_star",
                () -> Compat.build(
                        EntityType.Builder.of(PowerStarEntity::new, MobCategory.MISC)
                                .sized(0.8F, 0.8F)
                                .clientTrackingRange(8)
                                .updateInterval(20)
                                .fireImmune(),
                        "power_star"));
    }

    /**
     * The prefix keeps coin, boss and advancement ids apart. For the overworld this gives
     * "coins/minecraft:overworld".
     */
    public static String coinStar(Identifier dimension) {
        return "coins/" + dimension;
    }

    public static String bossStar(Identifier bossType) {
        return "boss/" + bossType;
    }

    public static String advancementStar(Identifier advancement) {
        return "advancement/" + advancement;
    }
}
