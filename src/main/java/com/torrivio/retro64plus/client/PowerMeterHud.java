package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.torrivio.retro64plus.config.PowerMeterPosition;
import com.torrivio.retro64plus.config.Retro64PlusConfig;
import com.torrivio.retro64plus.health.MarioHealth;
import com.torrivio.retro64plus.sm64.LibSM64;
import com.torrivio.retro64plus.sm64.RomHud;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;

/**
 * The Super Mario 64 health meter, drawn in place of the vanilla heart bar while a Mario is in
 * control. Its frames are read out of the ROM (see {@link RomHud}) into one atlas texture.
 *
 * <p>The meter slides on and off screen, and hides after health has stayed full for a while.
 */
public final class PowerMeterHud {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("retro64plus", "power_meter");
    /** Side length of the atlas holding both halves and the segment frames. */
    private static final int ATLAS = 128;
    /**
     * Frames are 64 pixels square, so the 0.625 scale below brings them to this size (64 × 0.625 =
     * 40).
     */
    private static final float SIZE = 40.0F;
    private static final float MARGIN = 3.0F;
    /** Width of the offhand item slot beside the hotbar. */
    private static final float OFFHAND_SLOT = 29.0F;
    /** Slide speed as a fraction of the full slide per tick. */
    private static final float SLIDE_PER_TICK = 0.22F;
    /** Ticks at eight segments after which the meter slides away. */
    private static final int FULL_TICKS = 30;

    /**
     * The atlas is built once, on the first frame the meter is visible. Once register fails, it is
     * never retried.
     */
    private static boolean registered;
    private static boolean failed;
    /**
     * Slide progress from 0 (off screen) to 1 (resting), with last tick's value kept so render can
     * interpolate between ticks.
     */
    private static float shown;
    private static float previousShown;
    /** Consecutive ticks spent at eight segments. */
    private static int fullTicks;
    /** The segment count seen last tick; -1 is nothing seen yet. */
    private static int lastSegments = -1;

    private PowerMeterHud() {}

    // Vanilla sprite used beside the meter for the absorption count.
    private static final Identifier ABSORBING_HEART = Identifier.withDefaultNamespace("hud/heart/absorbing_full");

    /** Whether the meter is drawn in place of the vanilla health bar. */
    public static boolean replacesHearts() {
        Minecraft mc = Minecraft.getInstance();
        return LocalMario.isActive() && mc.gameMode != null && mc.gameMode.canHurtPlayer()
                && LibSM64.status() == LibSM64.Status.READY && LibSM64.powerMeter() != null;
    }

    /** Advances the slide animation and the full-health hide countdown. */
    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Saved before the update so render blends from this tick's starting value.
        previousShown = shown;
        if (!replacesHearts() || player == null) {
            // Both are zeroed so the meter slides in from off screen next time instead of blending
            // from a stale position.
            previousShown = 0.0F;
            shown = 0.0F;
            lastSegments = -1;
            return;
        }
        int segments = MarioHealth.segments(player.getHealth(), player.getMaxHealth());
        // The count only grows while health sits at eight segments for consecutive ticks. Any
        // change, including 7 to 8, restarts the countdown.
        if (segments >= MarioHealth.SEGMENTS && segments == lastSegments) {
            fullTicks++;
        } else {
            fullTicks = 0;
        }
        lastSegments = segments;
        // Stays shown while hurt, while underwater, or until full health has held for FULL_TICKS.
        LocalMario local = LocalMario.active();
        boolean underWater = local != null && local.mario().latest() != null
                && (local.mario().latest().action & 0x1C0) == 0xC0; // action group bits: underwater
        boolean show = Retro64PlusConfig.client().powerMeterAlwaysShown || segments < MarioHealth.SEGMENTS || underWater
                || fullTicks < FULL_TICKS;
        // At 0.22 per tick a full slide takes five ticks (5 × 0.22 = 1.1, clamped to 1).
        shown = Math.clamp(shown + (show ? SLIDE_PER_TICK : -SLIDE_PER_TICK), 0.0F, 1.0F);
    }

    public static void render(GuiGraphicsExtractor graphics, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        if (ClientCompat.hudHidden() || mc.player == null || !replacesHearts()) {
            return;
        }
        // The interpolated slide position for this frame. Zero means fully hidden, so nothing is
        // drawn.
        float slide = previousShown + (shown - previousShown) * partialTick;
        if (slide <= 0.0F) {
            return;
        }
        if (!registered && !register()) {
            return;
        }
        int segments = MarioHealth.segments(mc.player.getHealth(), mc.player.getMaxHealth());
        // Eased, so the meter decelerates into place instead of moving linearly.
        float eased = 1.0F - (1.0F - slide) * (1.0F - slide);
        float scale = 0.625F; // 64-pixel frames down to SIZE
        float half = SIZE / 2.0F;
        int w = graphics.guiWidth();
        int h = graphics.guiHeight();
        float cx;
        float cy;
        if (Retro64PlusConfig.client().powerMeterPosition == PowerMeterPosition.HOTBAR) {
            // Left of the hotbar (and of the offhand slot when it is shown there), one pixel up; the
            // slide starts a full meter plus margin below its resting place.
            cx = w / 2.0F - 91.0F - MARGIN - half;
            // With a right main arm the offhand slot sits on the hotbar's left, where the meter
            // would otherwise go.
            if (!mc.player.getOffhandItem().isEmpty() && mc.player.getMainArm() == HumanoidArm.RIGHT) {
                cx -= OFFHAND_SLOT;
            }
            // At eased = 0, cy = h − 20 − 1 + 43 = h + 22, which puts the meter's top edge two
            // pixels below the screen.
            cy = h - half - 1.0F + (1.0F - eased) * (SIZE + MARGIN);
        } else {
            // Centred at the top of the screen, sliding down from above it.
            cx = w / 2.0F;
            // At eased = 0, cy = 23 − 43 = −20, which puts the meter's bottom edge at the top of
            // the screen.
            cy = MARGIN + half - (1.0F - eased) * (SIZE + MARGIN);
        }
        GuiDraw.blend(true);
        GuiDraw.push(graphics);
        GuiDraw.translate(graphics, cx, cy);
        GuiDraw.scale(graphics, scale, scale);
        // left and right halves, then the frame for the current segment count
        GuiDraw.blit(graphics, TEXTURE, -32, -32, 0.0F, 0.0F, 32, 64, ATLAS, ATLAS);
        GuiDraw.blit(graphics, TEXTURE, 0, -32, 32.0F, 0.0F, 32, 64, ATLAS, ATLAS);
        if (segments > 0) {
            // The frame for n segments is cell n − 1. Eight segments gives i = 7, at u 96 and v
            // 96. Zero segments draws no frame.
            int i = segments - 1;
            GuiDraw.blit(graphics, TEXTURE, -16, -16, 64 + 32 * (i % 2), 32 * (i / 2), 32, 32, ATLAS, ATLAS);
        }
        GuiDraw.pop(graphics);

        // Absorption as an absorbing heart with a count beside the meter, two points to a heart.
        int absorbing = (int) Math.ceil(mc.player.getAbsorptionAmount() / 2.0F);
        if (absorbing > 0) {
            // Placed two pixels right of the meter's edge. The 9-pixel sprite is centred on the
            // meter's height.
            int x = Math.round(cx + half + 2.0F);
            int y = Math.round(cy - 4.5F);
            GuiDraw.sprite(graphics, ABSORBING_HEART, x, y, 9, 9);
            GuiDraw.text(graphics, mc.font, "×" + absorbing, x + 10, y + 1, 0xFFFFD34A);
        }
        GuiDraw.blend(false);
    }

    /** Debug-overlay line describing the meter's state. */
    static String debugState() {
        return String.format(Locale.ROOT, "meter %.2f (%s), atlas %s", shown,
                shown <= 0.0F ? "hidden" : shown >= 1.0F ? "shown" : "sliding",
                registered ? "built" : failed ? "failed" : "not yet");
    }

    private static boolean register() {
        if (failed) {
            return false;
        }
        RomHud.PowerMeter meter = LibSM64.powerMeter();
        if (meter == null) {
            failed = true;
            return false;
        }
        // All frames go into one atlas texture: both halves on the left, segments two to a row.
        NativeImage image = new NativeImage(ATLAS, ATLAS, true);
        copy(meter.left(), image, 0, 0);
        copy(meter.right(), image, 32, 0);
        // Segment frames fill two columns from u 64, one row per pair. Four rows fit, which is
        // eight frames.
        for (int i = 0; i < meter.segments().length; i++) {
            copy(meter.segments()[i], image, 64 + 32 * (i % 2), 32 * (i / 2));
        }
        Minecraft.getInstance().getTextureManager().register(TEXTURE,
                ClientCompat.texture("Retro64 Plus", image));
        registered = true;
        return true;
    }

    private static void copy(RomHud.Image from, NativeImage to, int x, int y) {
        for (int py = 0; py < from.height(); py++) {
            for (int px = 0; px < from.width(); px++) {
                int argb = from.argb(px, py);
                // ARGB to ABGR by swapping the red and blue bytes: 0xFF112233 becomes 0xFF332211.
                int abgr = (argb & 0xFF00FF00) | ((argb & 0xFF) << 16) | (argb >>> 16 & 0xFF);
                ClientCompat.setPixelAbgr(to, x + px, y + py, abgr);
            }
        }
    }

}
