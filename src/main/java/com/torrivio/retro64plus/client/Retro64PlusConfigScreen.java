/*
 * Builds a YetAnotherConfigLib screen that edits the client settings in place. create reads the
 * live settings object and a defaults object, then lays out one category holding seven options and
 * a nested group of three controller options. Each option is bound with a reset value, a getter
 * and a setter that writes into the live object. The save callback persists that object with
 * saveClient. Enum choices are labelled through translation keys, and the screen returns to the
 * given parent when closed.
 */
package com.torrivio.retro64plus.client;

import com.torrivio.retro64plus.MarioCharacter;
import com.torrivio.retro64plus.config.ClientSettings;
import com.torrivio.retro64plus.config.CoinHudPosition;
import com.torrivio.retro64plus.config.MarioMusic;
import com.torrivio.retro64plus.config.PowerMeterPosition;
import com.torrivio.retro64plus.config.Retro64PlusConfig;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.DoubleSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.EnumControllerBuilder;
import dev.isxander.yacl3.api.controller.StringControllerBuilder;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import java.util.Locale;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The YACL3 settings screen. Every widget binds straight to {@link ClientSettings}. */
public final class Retro64PlusConfigScreen {

    /**
     * Prefix shared by the title and by every option's name and description key. For example, KEY
     * + "music.description" gives "retro64plus.configuration.music.description", so the language
     * file must use that full dotted form.
     */
    private static final String KEY = "retro64plus.configuration.";

    /**
     * Holds only the static factory, so it is never instantiated.
     */
    private Retro64PlusConfigScreen() {}

    /**
     * Builds a new screen on every call. Its setters write into whichever settings object client()
     * returned at that moment. parent is the screen shown again when this one closes.
     */
    public static Screen create(Screen parent) {
        // The live settings object. Each binding's setter writes straight into it, and the
        // save callback then persists it with saveClient.
        ClientSettings settings = Retro64PlusConfig.client();
        // Supplies each option's reset value, so a default only counts here if clientDefaults()
        // holds it.
        ClientSettings defaults = Retro64PlusConfig.clientDefaults();
        // The character option stores v.key() as a string and reads it back through
        // characterChoice(), so the enum itself is never kept in the settings. Its label key
        // "retro64plus.character." + key is the same one cycleCharacter shows on the action bar.
        // The other enum labels lower-case the constant name with Locale.ROOT, so a system locale
        // with different casing rules cannot change the key. rom_path is free text;
        // configuredRomPath treats an empty or unparseable value as no path and falls back to
        // searching. The deadzone slider spans 0.0 to 0.9 in 0.05 steps, giving 19 positions. The
        // look speed slider spans 0.1 to 4.0 in 0.1 steps, giving 40 positions.
        return YetAnotherConfigLib.createBuilder()
                .title(Component.translatable(KEY + "title"))
                .category(ConfigCategory.createBuilder()
                        .name(Component.translatable(KEY + "client"))
                        .option(Option.<MarioCharacter>createBuilder()
                                .name(Component.translatable(KEY + "character"))
                                .description(OptionDescription.of(Component.translatable(KEY + "character.description")))
                                .binding(defaults.characterChoice(), settings::characterChoice, v -> settings.character = v.key())
                                .controller(o -> EnumControllerBuilder.create(o).enumClass(MarioCharacter.class)
                                        .formatValue(v -> Component.translatable("retro64plus.character." + v.key())))
                                .build())
                        .option(Option.<MarioMusic>createBuilder()
                                .name(Component.translatable(KEY + "music"))
                                .description(OptionDescription.of(Component.translatable(KEY + "music.description")))
                                .binding(defaults.music, () -> settings.music, v -> settings.music = v)
                                .controller(o -> EnumControllerBuilder.create(o).enumClass(MarioMusic.class)
                                        .formatValue(v -> Component.translatable("retro64plus.music." + v.name().toLowerCase(Locale.ROOT))))
                                .build())
                        .option(Option.<Boolean>createBuilder()
                                .name(Component.translatable(KEY + "power_meter_always_shown"))
                                .description(OptionDescription.of(Component.translatable(KEY + "power_meter_always_shown.description")))
                                .binding(defaults.powerMeterAlwaysShown, () -> settings.powerMeterAlwaysShown, v -> settings.powerMeterAlwaysShown = v)
                                .controller(TickBoxControllerBuilder::create)
                                .build())
                        .option(Option.<PowerMeterPosition>createBuilder()
                                .name(Component.translatable(KEY + "power_meter_position"))
                                .description(OptionDescription.of(Component.translatable(KEY + "power_meter_position.description")))
                                .binding(defaults.powerMeterPosition, () -> settings.powerMeterPosition, v -> settings.powerMeterPosition = v)
                                .controller(o -> EnumControllerBuilder.create(o).enumClass(PowerMeterPosition.class)
                                        .formatValue(v -> Component.translatable("retro64plus.power_meter_position." + v.name().toLowerCase(Locale.ROOT))))
                                .build())
                        .option(Option.<CoinHudPosition>createBuilder()
                                .name(Component.translatable(KEY + "coin_counter_position"))
                                .description(OptionDescription.of(Component.translatable(KEY + "coin_counter_position.description")))
                                .binding(defaults.coinCounterPosition, () -> settings.coinCounterPosition, v -> settings.coinCounterPosition = v)
                                .controller(o -> EnumControllerBuilder.create(o).enumClass(CoinHudPosition.class)
                                        .formatValue(v -> Component.translatable("retro64plus.coin_counter_position." + v.name().toLowerCase(Locale.ROOT))))
                                .build())
                        .option(Option.<Boolean>createBuilder()
                                .name(Component.translatable(KEY + "coin_counter_always_shown"))
                                .description(OptionDescription.of(Component.translatable(KEY + "coin_counter_always_shown.description")))
                                .binding(defaults.coinCounterAlwaysShown, () -> settings.coinCounterAlwaysShown, v -> settings.coinCounterAlwaysShown = v)
                                .controller(TickBoxControllerBuilder::create)
                                .build())
                        .option(Option.<String>createBuilder()
                                .name(Component.translatable(KEY + "rom_path"))
                                .description(OptionDescription.of(Component.translatable(KEY + "rom_path.description")))
                                .binding(defaults.romPath, () -> settings.romPath, v -> settings.romPath = v)
                                .controller(StringControllerBuilder::create)
                                .build())
                        // Game controller settings.
                        .group(OptionGroup.createBuilder()
                                .name(Component.translatable(KEY + "controller_group"))
                                .option(Option.<Boolean>createBuilder()
                                        .name(Component.translatable(KEY + "controller"))
                                        .description(OptionDescription.of(Component.translatable(KEY + "controller.description")))
                                        .binding(defaults.controller, () -> settings.controller, v -> settings.controller = v)
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .option(Option.<Double>createBuilder()
                                        .name(Component.translatable(KEY + "controller_deadzone"))
                                        .description(OptionDescription.of(Component.translatable(KEY + "controller_deadzone.description")))
                                        .binding(defaults.controllerDeadzone, () -> settings.controllerDeadzone, v -> settings.controllerDeadzone = v)
                                        .controller(o -> DoubleSliderControllerBuilder.create(o).range(0.0, 0.9).step(0.05))
                                        .build())
                                .option(Option.<Double>createBuilder()
                                        .name(Component.translatable(KEY + "controller_look_speed"))
                                        .description(OptionDescription.of(Component.translatable(KEY + "controller_look_speed.description")))
                                        .binding(defaults.controllerLookSpeed, () -> settings.controllerLookSpeed, v -> settings.controllerLookSpeed = v)
                                        .controller(o -> DoubleSliderControllerBuilder.create(o).range(0.1, 4.0).step(0.1))
                                        .build())
                                .build())
                        .build())
                .save(Retro64PlusConfig::saveClient)
                .build()
                .generateScreen(parent);
    }
}
