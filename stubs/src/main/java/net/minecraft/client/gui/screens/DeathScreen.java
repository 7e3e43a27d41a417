// Stand-in for Minecraft's net.minecraft.client.gui.screens.DeathScreen: the "You Died!" screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class DeathScreen extends Screen {
    @Nullable
    private final Component causeOfDeath;
    private final boolean hardcore;

    public DeathScreen(@Nullable Component causeOfDeath, boolean hardcore) {
        super(Component.translatable(hardcore ? "deathScreen.title.hardcore" : "deathScreen.title"));
        this.causeOfDeath = causeOfDeath;
        this.hardcore = hardcore;
    }

    /** The Respawn button: the local player asks the server to respawn it, once. */
    @Override
    protected void init() {
        // The button is active at once and there is no title-screen button, whereas Minecraft
        // enables its buttons after 20 ticks and labels this one Spectate in hardcore.
        addRenderableWidget(Button.builder(Component.translatable("deathScreen.respawn"), button -> {
            minecraft.player.respawn();
            button.active = false;
        }).bounds(width / 2 - 100, height / 4 + 72, 200, 20).build());
    }

    @Nullable
    public Component getCauseOfDeath() {
        return causeOfDeath;
    }

    public boolean isHardcore() {
        return hardcore;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
