package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;
import com.torrivio.retro64plus.MarioCharacter;
import com.torrivio.retro64plus.Retro64Plus;
import com.torrivio.retro64plus.caps.CapCharge;
import com.torrivio.retro64plus.coins.Coins;
import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.enemies.Enemies;
import com.torrivio.retro64plus.enemies.EnemyEffects;
import com.torrivio.retro64plus.platform.ClientServices;
import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.sm64.LibSM64;
import com.torrivio.retro64plus.sm64.NativePlatform;
import com.torrivio.retro64plus.sm64.Rom;
import com.torrivio.retro64plus.stars.Stars;
import com.torrivio.retro64plus.util.Compat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** Client entry point: key bindings, the per-tick client logic, and the renderer hookups. */
public final class Retro64PlusClient {

    /**
     * Declared before the key mappings because static fields initialise in textual order. Placed
     * below them, they would be built with a null category.
     */
    public static final KeyMapping.Category KEY_CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("retro64plus", "main"));

    /** Turns the Mario form on/off. */
    public static final KeyMapping TOGGLE_KEY = new KeyMapping(
            "key.retro64plus.toggle", InputConstants.Type.KEYBOARD, 16, KEY_CATEGORY);

    /** Mario's action key. */
    public static final KeyMapping ACTION_KEY = new KeyMapping(
            "key.retro64plus.action", InputConstants.Type.KEYBOARD, 226, KEY_CATEGORY);

    /** Cycles the character used for the Mario form. Unbound by default. */
    public static final KeyMapping CHARACTER_KEY = new KeyMapping(
            "key.retro64plus.character", InputConstants.Type.KEYBOARD, InputConstants.UNKNOWN.getValue(), KEY_CATEGORY);

    /** What {@link #tick()} saw the backend doing last tick — {@link #onStatusChanged} fires on the edges. */
    private static LibSM64.Status lastStatus = LibSM64.status();
    /** Whether the forced rule has already started a ROM search in the current world. */
    private static boolean forcedPrompted;

    private Retro64PlusClient() {}

    /**
     * Call once at client start-up. It registers the tick handler, so every per-tick step below
     * depends on this having run.
     */
    public static void init() {
        Retro64PlusConfig.loadClient();

        ClientServices.EVENTS.registerKeyMapping(TOGGLE_KEY);
        ClientServices.EVENTS.registerKeyMapping(ACTION_KEY);
        ClientServices.EVENTS.registerKeyMapping(CHARACTER_KEY);
        ClientServices.EVENTS.onTickEnd(Retro64PlusClient::tick);

        ClientServices.EVENTS.registerEntityRenderer(Coins.COIN, CoinRenderer::new);
        ClientServices.EVENTS.registerEntityRenderer(Stars.POWER_STAR, PowerStarRenderer::new);
        ClientServices.EVENTS.registerEntityRenderer(Enemies.GOOMBA, Sm64EnemyRenderer.Goomba::new);
        ClientServices.EVENTS.registerEntityRenderer(Enemies.BOBOMB, Sm64EnemyRenderer.Bobomb::new);
        ClientServices.EVENTS.registerEntityRenderer(Enemies.KOOPA, Sm64EnemyRenderer.Koopa::new);
        ClientServices.EVENTS.registerEntityRenderer(Enemies.KOOPA_SHELL, KoopaShellRenderer::new);
        ClientServices.EVENTS.registerEntityRenderer(Enemies.CHAIN_CHOMP, ChainChompRenderer::new);
        ClientServices.EVENTS.registerBlockEntityRenderer(Enemies.CHOMP_POST_ENTITY, ChompPostRenderer::new);

        // Enemy effect sounds are played through Mario's audio.
        EnemyEffects.install(MarioAudio::playFrom);

        DevAutoTest.init();
    }

    /** The mod's own directory — the ROM is searched here and the debug texture dump lands here. */
    public static Path modDir() {
        return Services.PLATFORM.gameDir().resolve("retro64plus");
    }

    private static void tick() {
        Minecraft mc = Minecraft.getInstance();

        // Every queued click is drained each tick, including those made with no player or with a
        // screen open. Those clicks are thrown away, not replayed later.
        while (TOGGLE_KEY.consumeClick()) {
            if (mc.player != null && mc.gui.screen() == null) onTogglePressed();
        }

        while (CHARACTER_KEY.consumeClick()) {
            if (mc.player != null && mc.gui.screen() == null) cycleCharacter();
        }

        // lastStatus is seeded from status() when the class loads. A status the backend already
        // had before the first tick therefore never produces a ready or failed message.
        LibSM64.Status status = LibSM64.status();
        if (status != lastStatus) {
            lastStatus = status;
            onStatusChanged(status);
        }

        // With no level loaded, per-world state is cleared. Resetting forcedPrompted lets the
        // forced rule start one new ROM search in the next world.
        if (mc.level == null) {
            MarioRules.reset();
            ClientCaps.reset();
            ClientCoins.reset();
            forcedPrompted = false;
        } else {
            enforceRules(mc);
        }

        // Cap countdowns follow the level's game time, updated only while the game isn't paused.
        if (mc.level != null && !mc.isPaused()) CapCharge.clientTime = mc.level.getGameTime();

        LocalMario.tick();
        RemoteMarios.tick();
        MarioAudio.tick();
        PowerMeterHud.tick();
        ControllerInput.poll();
        ControllerInput.tickActions(mc);
        DevAutoTest.tick();
    }

    /**
     * Keeps the local player's Mario form in line with the current rules: turns it off when not allowed, and turns it
     * on (starting the backend first if needed) when forced.
     */
    private static void enforceRules(Minecraft mc) {
        // Disallowing wins over forcing. The method returns before the forced checks run, so both
        // rules can never act in the same tick.
        if (!MarioRules.allow() && LocalMario.isActive()) {
            LocalMario.turnOff();
            message(Component.translatable("message.retro64plus.not_allowed").withStyle(ChatFormatting.RED));
            return;
        }

        if (!MarioRules.force()) return;
        if (LocalMario.isActive()) return;
        // A dead or spectating player is not forced into the Mario form. The check repeats every
        // tick until the player qualifies.
        if (mc.player == null || !mc.player.isAlive() || mc.player.isSpectator()) return;
        if (mc.gui.screen() != null) return; // never over a menu; retry next tick

        switch (LibSM64.status()) {
            case READY -> LocalMario.toggle(); // bypasses onTogglePressed, so a forced toggle isn't refused
            // Start the ROM search once per world.
            case NOT_STARTED -> { if (!forcedPrompted) { forcedPrompted = true; findRomAndStart(true); } }
            // LOADING, FAILED and UNSUPPORTED_SYSTEM do nothing here. A failed backend is never
            // retried by the forced rule, only by a manual press.
            default -> {}
        }
    }

    private static void onTogglePressed() {
        switch (LibSM64.status()) {
            case READY -> {
                // While forced, a press cannot turn the form off. While disallowed, it cannot turn
                // it on. Turning off while disallowed still goes through.
                if (LocalMario.isActive() && MarioRules.force()) {
                    actionBar(Component.translatable("message.retro64plus.forced"));
                } else if (!LocalMario.isActive() && !MarioRules.allow()) {
                    actionBar(Component.translatable("message.retro64plus.not_allowed"));
                } else {
                    LocalMario.toggle();
                }
            }
            // A manual press may start a search in any state that is not ready. Overlapping
            // searches are blocked by searchingRom.
            case NOT_STARTED -> findRomAndStart(true);
            case UNSUPPORTED_SYSTEM -> message(Component.translatable("message.retro64plus.unsupported_system",
                    NativePlatform.describeCurrent()).withStyle(ChatFormatting.RED));
            case FAILED -> message(Component.translatable("message.retro64plus.load_failed",
                    LibSM64.error()).withStyle(ChatFormatting.RED));
            case LOADING -> actionBar(Component.translatable("message.retro64plus.loading"));
        }
    }

    /** Steps to the next character the rules permit, skipping forbidden ones, and saves the choice. */
    static void cycleCharacter() {
        // The loop takes at most one step per character, so it ends even when none is allowed. In
        // that case the last character stepped to is saved anyway.
        MarioCharacter next = MarioRules.character();
        for (int i = 0; i < MarioCharacter.values().length; i++) {
            next = next.next();
            if (MarioRules.allowed(next)) break;
        }
        // The choice is saved even when it equals the previous one.
        Retro64PlusConfig.client().character = next.key();
        Retro64PlusConfig.saveClient();
        actionBar(Component.translatable("message.retro64plus.character",
                Component.translatable("retro64plus.character." + next.key())));
    }

    /** Starts the backend without telling the player anything when no usable ROM is found. */
    static void loadQuietly() {
        findRomAndStart(false);
    }

    /**
     * Only read and written on the game thread: set in findRomAndStart and cleared inside the
     * execute callback.
     */
    private static boolean searchingRom;

    /**
     * Runs the ROM search on a worker and lands back on the game thread to start the backend. {@code tell} also
     * reports "loading" and "no rom" to the player.
     */
    private static void findRomAndStart(boolean tell) {
        if (searchingRom) return; // a second press mid-search has nothing to add
        searchingRom = true;
        if (tell) actionBar(Component.translatable("message.retro64plus.loading"));

        // The config path is read here on the game thread, so the worker never touches the
        // settings.
        Path configured = Retro64PlusClient.configuredRomPath();
        CompletableFuture.supplyAsync(() -> Rom.find(configured, modDir()))
                .whenComplete((rom, error) -> Minecraft.getInstance().execute(() -> {
                    searchingRom = false;
                    if (error != null) Retro64Plus.LOGGER.error("The ROM search failed", error);
                    if (rom != null && rom.isPresent()) {
                        start(rom.get());
                    } else if (tell) {
                        message(Component.translatable("message.retro64plus.no_rom").withStyle(ChatFormatting.RED));
                    }
                }));
    }

    /** Hands the loaded ROM to the native backend. */
    static void start(Rom.Loaded rom) {
        LibSM64.start(rom, modDir());
    }

    /** The explicit ROM path from config, if one is set and parseable. */
    static @Nullable Path configuredRomPath() {
        String path = Retro64PlusConfig.client().romPath;
        // An empty string means no path is set, and the search covers only the mod directory.
        if (path.isEmpty()) return null;
        // A string Path.of rejects is treated like an unset path instead of failing the search.
        try {
            return Path.of(path);
        } catch (RuntimeException notAPath) {
            return null;
        }
    }

    private static void onStatusChanged(LibSM64.Status status) {
        if (status == LibSM64.Status.READY) {
            message(Component.translatable("message.retro64plus.ready").withStyle(ChatFormatting.GREEN));
            // The atlas is only dumped in development runs, once per transition into READY.
            if (Services.PLATFORM.isDevelopmentEnvironment()) dumpTexture();
        } else if (status == LibSM64.Status.FAILED) {
            message(Component.translatable("message.retro64plus.load_failed", LibSM64.error()).withStyle(ChatFormatting.RED));
        }
    }

    /** Dev runs: write the atlas libsm64 extracted from the ROM, so a texture bug can be *seen* on disk. */
    private static void dumpTexture() {
        byte[] rgba = LibSM64.texture();
        Path file = modDir().resolve("debug").resolve("mario_atlas.png");
        // The atlas is 704 by 64 pixels at 4 bytes each, so texture() must hold at least 704 * 64
        // * 4 = 180224 bytes. A shorter array throws, and the catch below logs it.
        try (NativeImage image = new NativeImage(704, 64, false)) {
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 704; x++) {
                    // Index of pixel (x, y) in the row-major byte array. For example, (1, 1)
                    // starts at 4 * (1 + 704) = 2820.
                    int i = 4 * (x + 704 * y);
                    // Reorders the R, G, B, A bytes into an ABGR int, with alpha in the top byte
                    // and red in the low byte. The & 0xFF stops signed bytes from smearing 1 bits
                    // into the higher bytes.
                    int abgr = (rgba[i + 3] & 0xFF) << 24 | (rgba[i + 2] & 0xFF) << 16 | (rgba[i + 1] & 0xFF) << 8 | (rgba[i] & 0xFF);
                    ClientCompat.setPixelAbgr(image, x, y, abgr);
                }
            }
            // The debug folder may not exist yet, and the write would fail without it.
            Files.createDirectories(file.getParent());
            image.writeToFile(file);
            Retro64Plus.LOGGER.info("Wrote {}", file);
        } catch (Exception e) {
            Retro64Plus.LOGGER.warn("Couldn't write {}", file, e);
        }
    }

    /**
     * With no player the message is dropped silently. The same holds for actionBar.
     */
    static void message(Component text) {
        Optional.ofNullable(Minecraft.getInstance().player).ifPresent(p -> Compat.chat(p, text));
    }

    static void actionBar(Component text) {
        Optional.ofNullable(Minecraft.getInstance().player).ifPresent(p -> Compat.overlay(p, text));
    }
}
