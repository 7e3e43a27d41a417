/*
 * Checks the rewards the client shows — the coin counter, star messages and jingles, caps used
 * from the hand, the coin shop and a coin's last seconds — over one game shared through
 * `ClientGame`. The tests run in order and share the player's wallet. Test 1's 42 coins appear in
 * test 3's counter, and test 4 spends 40 of them, leaving 2. Test 3 starts the backend and toggles
 * Mario on and then off again. It also resets the counter settings that test 1 left hidden and
 * always shown.
 */
package com.torrivio.retro64plus.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrivio.retro64plus.caps.CapCharge;
import com.torrivio.retro64plus.caps.CapItem;
import com.torrivio.retro64plus.caps.MarioCap;
import com.torrivio.retro64plus.caps.Retro64PlusItems;
import com.torrivio.retro64plus.caps.StarBonus;
import com.torrivio.retro64plus.coins.CoinEntity;
import com.torrivio.retro64plus.coins.Coins;
import com.torrivio.retro64plus.config.CoinHudPosition;
import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.server.ServerCoins;
import com.torrivio.retro64plus.server.ServerStars;
import com.torrivio.retro64plus.sm64.LibSM64;
import com.torrivio.retro64plus.sm64.lib.Libsm64;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.ClientSide;

/** What the player sees of coins, stars, caps and the shop on the Fabric client. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FabricRewardsClientTest extends ClientGame {
    static ServerPlayer player;

    @BeforeAll
    static void startClient() throws Exception {
        // `player` is the server-side player behind the client's own.
        start();
        mc.gui.setScreen(null);
        player = mc.getConnection().serverPlayer;
    }

    /** Where the HUD drew the text this frame, or null. */
    static GuiGraphicsExtractor.Drawn drawn(String text) {
        // Exact text match. A null result means the HUD did not draw that text this frame.
        return mc.gameRenderer.lastGui.drawn.stream().filter(d -> text.equals(d.text())).findFirst().orElse(null);
    }

    @Test @Order(1)
    void coinCounterFollowsTheWalletWhereTheSettingsSay() {
        var settings = Retro64PlusConfig.client();
        // One tick sends the new total to the client.
        ServerCoins.add(player, 42);
        game.tick(1);
        assertEquals(42, ClientCoins.coins());
        // Not Mario: shown only when asked for.
        assertEquals(null, drawn("×42"));
        settings.coinCounterAlwaysShown = true;
        game.tick(1);
        // Default position, 16 from the left. These settings stay changed until test 3 sets them
        // back.
        assertEquals(16, drawn("×42").x());
        settings.coinCounterPosition = CoinHudPosition.TOP_RIGHT;
        game.tick(1);
        assertTrue(drawn("×42").x() > 300);
        settings.coinCounterPosition = CoinHudPosition.HIDDEN;
        game.tick(1);
        assertEquals(null, drawn("×42"));
    }

    @Test @Order(2)
    void collectedStarIsAnnouncedWithAChime() {
        // Spawned on the player, the star is collected within the two ticks.
        ServerStars.spawn(player, "test/star", player.level(), player.position());
        game.tick(2);
        assertEquals(1, ClientCoins.stars());
        var message = (MutableComponent) mc.gui.overlay.getLast();
        assertEquals("message.retro64plus.star", message.getKey());
        assertEquals(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, mc.level.localSounds.getLast().sound());
        // The client's bonus equals the server's cap multiplier for one star.
        assertEquals((float) Retro64PlusConfig.server().capDurationMultiplier(1), StarBonus.clientDuration);
    }

    @Test @Order(3)
    void marioSeesTheCounterWearsTheCapWithItsSongAndDancesForAStar() throws Exception {
        byte[] bytes = new byte[4096];
        Arrays.fill(bytes, (byte) 0x37);
        // 4096 bytes, all of one value, are handed to the backend before Mario is toggled on.
        startBackend(bytes);
        mc.gui.setScreen(null);
        Retro64PlusConfig.client().coinCounterPosition = CoinHudPosition.TOP_LEFT;
        Retro64PlusConfig.client().coinCounterAlwaysShown = false;
        LocalMario.toggle();
        ItemStack wing = new ItemStack(Retro64PlusItems.CAPS.get(MarioCap.WING).get());
        player.setItemInHand(InteractionHand.MAIN_HAND, wing);
        game.tick(3);
        // As Mario, the counter shows even though always-shown is off.
        assertEquals(16, drawn("×42").x());
        // Used with a right click: the client's copy of the stack predicts, the server starts the cap.
        assertEquals(InteractionResult.SUCCESS, mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND));
        game.tick(2);
        // Masking the flags with 14 leaves the bits compared against the wing cap's flag.
        assertEquals(MarioCap.WING.flag, LocalMario.active().mario().state.flags & 14);
        assertTrue(MarioAudio.debugState().contains("cap music " + MarioCap.WING.music), MarioAudio.debugState());
        // The item bar and the tooltip: 60 s with one star's 3%, then the recharge in whole seconds.
        CapItem item = (CapItem) wing.getItem();
        assertTrue(item.isBarVisible(wing));
        // A width of 0 right after use.
        assertEquals(0, item.getBarWidth(wing));
        List<Component> lines = new ArrayList<>();
        item.appendHoverText(wing, null, null, lines::add, null);
        // 60 s raised by 3% is 61.8, shown as 62.
        assertEquals(62, ((MutableComponent) lines.get(1)).getArgs()[0]);
        long left = wing.get(Retro64PlusItems.CAP_CHARGE.get()).readyAt() - CapCharge.clientTime;
        // Ticks left are rounded up to whole seconds: 21 ticks gives (21 + 19) / 20 = 2.
        assertEquals((left + 19) / 20, ((MutableComponent) lines.get(2)).getArgs()[0]);

        ServerStars.spawn(player, "test/dance", player.level(), player.position());
        game.tick(2);
        // Collecting a star while Mario adds one dance.
        assertEquals(1, LocalMario.active().starDances);

        // Not Mario, the library ready: the star jingle, on the second sequence player (calls watched).
        LocalMario.toggle();
        var field = LibSM64.class.getDeclaredField("lib");
        field.setAccessible(true);
        Libsm64 lib = LibSM64.lib();
        List<String> music = new ArrayList<>();
        // The proxy records each `sm64_play_music` call's arguments and forwards the call. The
        // real library is restored before the assert.
        field.set(null, Proxy.newProxyInstance(Libsm64.class.getClassLoader(), new Class<?>[] {Libsm64.class}, (p, m, a) -> {
            if (m.getName().equals("sm64_play_music")) music.add(Arrays.toString(a));
            return m.invoke(lib, a);
        }));
        ServerStars.spawn(player, "test/jingle", player.level(), player.position());
        game.tick(2);
        field.set(null, lib);
        assertEquals(List.of("[1, 3841, 0]"), music);
        // Not Mario, the cap is refused on both sides.
        assertEquals(InteractionResult.FAIL, mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND));
        game.tick(1);
        assertEquals("message.retro64plus.cap.only_mario", ((MutableComponent) mc.gui.overlay.getLast()).getKey());
    }

    @Test @Order(4)
    void shopScreenBuysTheSelectedOffer() {
        BlockPos shop = player.blockPosition().offset(1, 0, 0);
        // Flag 3 sends the block to clients. The server then uses an empty hand on the block's top
        // face, which opens the screen on the client.
        player.level().setBlock(shop, Retro64PlusItems.COIN_SHOP.get().defaultBlockState(), 3);
        player.gameMode.useItemOn(player, player.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(shop), Direction.UP, shop, false));
        game.tick(1);
        ShopScreen screen = assertInstanceOf(ShopScreen.class, mc.gui.screen());
        // The fourth default offer (row 3): a recharge mushroom for 40 coins.
        screen.mouseClicked(new MouseButtonEvent(110, 17 + 28 + 3 * 20 + 5, 0), false);
        assertTrue(ClientSide.click(mc, "screen.retro64plus.shop.buy"));
        game.tick(2);
        // 42 coins from test 1, minus 40, leaves 2.
        assertEquals(2, ClientCoins.coins());
        assertTrue(player.getInventory().getNonEquipmentItems().stream().anyMatch(s -> s.is(Retro64PlusItems.RECHARGE_MUSHROOM.get())));
        mc.gui.setScreen(null);
    }

    @Test @Order(5)
    void coinBlinksThroughItsLastSecondsThenGoes() throws Exception {
        CoinEntity coin = Coins.COIN.get().create(player.level(), null);
        coin.setPos(0.5, -60, 4.5);
        Method load = Entity.class.getDeclaredMethod("readAdditionalSaveData", ValueInput.class);
        load.setAccessible(true);
        // Loading an age of `LIFETIME − 50` through the private save reader leaves 50 ticks of
        // life.
        load.invoke(coin, new ValueInput(Map.of("Age", CoinEntity.LIFETIME - 50)));
        player.level().addFreshEntity(coin);
        int drawn = 0;
        for (int i = 0; i < 4; i++) {
            game.tick(1);
            drawn += (int) mc.gameRenderer.lastFrame.submitted.stream().filter(g -> g.type().texture().equals(CoinArt.texture())).count();
        }
        // Over four frames the coin was drawn only twice, because it blinks.
        assertEquals(2, drawn);
        // After 4 + 50 ticks its life is over, on the server and in the client's level around its
        // spot.
        game.tick(50);
        assertTrue(coin.isRemoved());
        assertTrue(mc.level.getEntitiesOfClass(CoinEntity.class, new AABB(-9, -70, -9, 9, -50, 9)).isEmpty());
    }
}
