package com.torrivio.retro64plus.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrivio.retro64plus.sm64.LibSM64;
import com.torrivio.retro64plus.sm64.Rom;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.gamerules.GameRule;

import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/** The started client and the checks the Mario form's client tests share. */
abstract class ClientGame {
    @TempDir static Path dir;
    static Game game;
    static Minecraft mc;

    static void start() throws Exception {
        game = Game.start("fabric", "client", dir);
        mc = Minecraft.getInstance();
    }

    /** The backend and the ROM search run on workers: ticks until done, at most 5 seconds. */
    static void tickUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            game.tick(1);
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Mario's backend, started behind the ROM gate with bytes the test made. */
    static void startBackend(byte[] bytes) throws InterruptedException {
        Retro64PlusClient.start(new Rom.Loaded(dir.resolve("made.z64"), bytes));
        tickUntil(() -> LibSM64.status() == LibSM64.Status.READY);
    }

    static long count(List<Component> lines, String key) {
        return lines.stream().filter(line -> line instanceof MutableComponent m && key.equals(m.getKey())).count();
    }

    /** The open screen's buttons, by their text's key. */
    static List<String> buttons() {
        return mc.gui.screen().children().stream().map(b -> ((MutableComponent) ((Button) b).getMessage()).getKey()).toList();
    }

    @SuppressWarnings("unchecked")
    static void rule(String name, boolean value) {
        var rule = (GameRule<Boolean>) BuiltInRegistries.GAME_RULE.getValue(Identifier.fromNamespaceAndPath("retro64plus", name));
        game.server().getGameRules().set(rule, value, game.server());
    }
}
