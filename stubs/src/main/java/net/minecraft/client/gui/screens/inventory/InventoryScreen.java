// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.InventoryScreen: the player inventory with its preview.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends Screen {
    private final Player player;

    public InventoryScreen(Player player) {
        super(Component.translatable("container.crafting"));
        this.player = player;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int left = (width - 176) / 2, top = (height - 166) / 2;
        // Only the dimmed background and the preview are drawn; Minecraft's screen also draws the
        // slots, items and recipe book.
        extractEntityInInventoryFollowsMouse(graphics, left + 26, top + 8, left + 75, top + 78, 30, 0.0625F, mouseX, mouseY, player);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** The player preview in the box x0..x1, y0..y1, turned towards the mouse: its state is extracted now. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
            int scale, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        float yaw = (float) Math.atan((((x0 + x1) / 2.0F) - mouseX) / 40.0F);
        float pitch = (float) Math.atan((((y0 + y1) / 2.0F) - mouseY) / 40.0F);
        EntityRenderer renderer = Minecraft.getInstance().gameRenderer.getRenderer(entity);
        // yOffset is never used, whereas Minecraft uses it to shift the preview vertically.
        graphics.entity(renderer.createRenderState(entity, 1.0F), x0, y0, x1, y1, scale, yaw, pitch);
    }
}
