/*
 * Joins a Fabric client and runs two ordered tests. The first places a coin shop next to the
 * player and uses it; the next tick must open ShopScreen and draw the first configured offer's
 * item. The second starts the Mario backend, presses the toggle key, and checks that the frame
 * draws Mario's texture and never the player's skin.
 */
package com.torrivio.retro64plus.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrivio.retro64plus.caps.Retro64PlusItems;
import com.torrivio.retro64plus.config.Retro64PlusConfig;

import java.util.Arrays;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;


/** The client joins: using the coin shop opens it, and a Mario player is drawn as Mario. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FabricJoinsClientTest extends ClientGame {
    @BeforeAll
    static void startClient() throws Exception {
        start();
        // Closes whatever screen the client opened at start, so the block use below reaches the
        // world.
        mc.gui.setScreen(null);
    }

    @Test @Order(1)
    void usingTheCoinShopOpensItWithTheOffers() {
        // A spot at the player's standing height, two blocks along +X from the origin.
        BlockPos pos = new BlockPos(2, -60, 0);
        // Flag 3 sends the block change to the client, so it knows the shop is there.
        game.server().overworld().setBlock(pos, Retro64PlusItems.COIN_SHOP.get().defaultBlockState(), 3);
        // Clicks the top face of the shop with the main hand, as a right click on the block would.
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        game.tick(1);
        // The shop screen opens one tick after the use.
        assertInstanceOf(ShopScreen.class, mc.gui.screen());
        var first = Retro64PlusConfig.server().shopOffers.getFirst().item;
        assertTrue(mc.gameRenderer.lastGui.drawn.stream().anyMatch(d -> d.kind() == GuiGraphicsExtractor.Kind.ITEM
                && BuiltInRegistries.ITEM.getKey(((ItemStack) d.subject()).getItem()).toString().equals(first)));
        mc.gui.setScreen(null);
    }

    @Test @Order(2)
    void marioPlayerIsDrawnAsMarioNotThePlayerModel() throws Exception {
        // 4096 copies of one byte, given to the backend as the ROM contents.
        byte[] bytes = new byte[4096];
        Arrays.fill(bytes, (byte) 0x37);
        startBackend(bytes);
        Retro64PlusClient.TOGGLE_KEY.setDown(true);
        game.tick(1);
        Retro64PlusClient.TOGGLE_KEY.setDown(false);
        // Two more ticks let the form take effect and a frame be drawn with it.
        game.tick(2);
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.options.getCameraType());
        var submitted = mc.gameRenderer.lastFrame.submitted;
        // Mario's geometry must carry Mario's texture and have at least one vertex; an empty mesh
        // does not count.
        assertTrue(submitted.stream().anyMatch(g -> g.type().texture().equals(MarioTexture.ID) && !g.vertices().isEmpty()));
        var skin = mc.player.getSkin().body().texturePath();
        // Compared by texture path: no geometry may use the player's skin, so the player model is
        // hidden.
        assertTrue(submitted.stream().noneMatch(g -> g.type().texture().equals(skin)));
    }
}
