// Stand-in for Minecraft's net.minecraft.client.gui.Hud: the in-game overlay, here only the hearts.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public class Hud {
    private static final Identifier HEART_FULL = Identifier.withDefaultNamespace("hud/heart/full");
    private static final Identifier HEART_HALF = Identifier.withDefaultNamespace("hud/heart/half");
    private static final Identifier HEART_EMPTY = Identifier.withDefaultNamespace("hud/heart/container");
    private final Minecraft minecraft;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean isHidden() {
        return minecraft.options.hideGui;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        // One way out, so whatever is added at the end always runs.
        var player = minecraft.player;
        // Only spectators skip the hearts here; Minecraft also skips them in creative mode.
        if (!isHidden() && player != null && !player.isSpectator()) {
            extractHearts(graphics, player, graphics.guiWidth() / 2 - 91, graphics.guiHeight() - 39);
        }
    }

    /** One row of ten hearts per 20 health, left to right. */
    private void extractHearts(GuiGraphicsExtractor graphics, Player player, int x, int y) {
        int health = (int) Math.ceil(player.getHealth());
        int containers = (int) Math.ceil(player.getMaxHealth() / 2.0F);
        for (int i = 0; i < containers; i++) {
            // Rows stay a fixed 10 px apart, whereas Minecraft narrows the gap as rows are added.
            int hx = x + i % 10 * 8, hy = y - i / 10 * 10;
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HEART_EMPTY, hx, hy, 9, 9);
            if (i * 2 + 1 < health) {
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HEART_FULL, hx, hy, 9, 9);
            } else if (i * 2 + 1 == health) {
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HEART_HALF, hx, hy, 9, 9);
            }
        }
    }
}
