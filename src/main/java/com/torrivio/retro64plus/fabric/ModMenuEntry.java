/*
 * Lets Mod Menu open this mod's settings screen.
 */
package com.torrivio.retro64plus.fabric;

import com.torrivio.retro64plus.client.Retro64PlusConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * Mod Menu integration: opens the mod's config screen.
 */
public final class ModMenuEntry implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The method reference is the factory: Mod Menu calls it with the parent screen whenever
        // the user opens the settings.
        return Retro64PlusConfigScreen::create;
    }
}
