// Stand-in for Minecraft's net.minecraft.client.gui.Gui: holds the open screen, the HUD, chat and the action bar (each printed).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.jetbrains.annotations.Nullable;

public class Gui {
    /** The GUI-scaled window size: 854x480 at scale 2. */
    public static final int WIDTH = 427, HEIGHT = 240;

    private static final Logger LOGGER = LoggerFactory.getLogger("Gui");
    public final Hud hud;
    /** Chat lines and action-bar messages as shown, oldest first. */
    public final List<Component> chat = new ArrayList<>();
    public final List<Component> overlay = new ArrayList<>();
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
        if (screen != null) {
            LOGGER.info("[Screen] {}", screen.getTitle().getString());
            screen.init(minecraft, WIDTH, HEIGHT);
        }
    }

    public void addChat(Component message) {
        chat.add(message);
        LOGGER.info("[Chat] {}", message.getString());
    }

    public void setOverlayMessage(Component message) {
        overlay.add(message);
        LOGGER.info("[Action bar] {}", message.getString());
    }

    /** Adds the screens to show before the title screen; the game itself has none here. */
    public boolean addInitialScreens(List<Function<Runnable, Screen>> output) {
        return !output.isEmpty();
    }
}
