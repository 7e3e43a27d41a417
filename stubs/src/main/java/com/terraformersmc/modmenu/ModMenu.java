// Stand-in for Mod Menu's com.terraformersmc.modmenu.ModMenu: the config screen factories from the "modmenu" entry points.
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

public final class ModMenu {
    public static final Map<String, ConfigScreenFactory<?>> configScreenFactories = new ConcurrentHashMap<>();

    private ModMenu() {}

    /** Called for each mod's "modmenu" entry point as Mod Menu starts. */
    public static void register(String modId, ModMenuApi api) {
        configScreenFactories.put(modId, api.getModConfigScreenFactory());
    }

    /** The screen the mods list's config button opens over menuScreen, or null when the mod has none. */
    @Nullable
    public static Screen getConfigScreen(String modId, Screen menuScreen) {
        var factory = configScreenFactories.get(modId);
        return factory == null ? null : factory.create(menuScreen);
    }
}
