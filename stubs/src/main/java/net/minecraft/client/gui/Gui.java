// Stand-in for Minecraft's net.minecraft.client.gui.Gui: holds the open screen and the HUD.
package net.minecraft.client.gui;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

public class Gui {
    /** The GUI-scaled window size: 854x480 at scale 2. */
    public static final int WIDTH = 427, HEIGHT = 240;

    public final Hud hud;
    private final Minecraft minecraft;
    @Nullable
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.hud = new Hud(minecraft);
    }

    @Nullable
    public Screen screen() {
        return screen;
    }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(minecraft, WIDTH, HEIGHT);
    }

    /** Adds the screens to show before the title screen; the game itself has none here. */
    public boolean addInitialScreens(List<Function<Runnable, Screen>> output) {
        return !output.isEmpty();
    }
}
