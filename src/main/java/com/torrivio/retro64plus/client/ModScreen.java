package com.torrivio.retro64plus.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Base for the mod's screens: plain hooks for drawing under and over the widgets and for clicks
 * the widgets leave alone, so the screens stay free of version details.
 */
public abstract class ModScreen extends Screen {

    protected ModScreen(Component title) {
        super(title);
    }

    /** Drawn over the standard background, under the widgets. */
    protected void drawBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** Drawn after the widgets, so on top of them. */
    protected void drawOver(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** A click no widget took. @return true if it was handled. */
    protected boolean click(double mouseX, double mouseY, int button) {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        drawBackground(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The background and the widgets come first.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        drawOver(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first.
        return super.mouseClicked(event, doubleClick) || click(event.x(), event.y(), event.button());
    }
}
