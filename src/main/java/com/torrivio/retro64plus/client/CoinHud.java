/*
 * Draws the coin and star counters on the HUD, from ROM glyphs or, without ROM art, a bundled icon
 * followed by text. Each group's width is measured first so the pair can be right-aligned. Both
 * groups share one texture and are drawn between one blend-on and blend-off pair.
 */
package com.torrivio.retro64plus.client;

import com.torrivio.retro64plus.config.ClientSettings;
import com.torrivio.retro64plus.config.CoinHudPosition;
import com.torrivio.retro64plus.config.Retro64PlusConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

// The coin and star counter: a coin, a times sign, the coin count, then a star,
// its own times sign and star count.
public final class CoinHud {

    private static final float GLYPH = 12.0f; // drawn size of a glyph
    private static final float SCALE = 0.75f;
    private static final float TIMES_AT = GLYPH;
    private static final float DIGITS_AT = 1.875f * GLYPH;
    private static final float DIGIT_STEP = 9.0f;
    private static final float GAP = 8.0f; // between the coin group and the star group
    private static final int MARGIN = 4;
    private static final int EFFECTS_HEIGHT = 52; // the status effect row the counter moves below

    private CoinHud() {}

    // Whether the counter should be drawn.
    static boolean shown() {
        Minecraft mc = Minecraft.getInstance();
        ClientSettings settings = Retro64PlusConfig.client();
        if (ClientCompat.hudHidden() || mc.player == null || mc.player.isSpectator()) return false;
        if (settings.coinCounterPosition == CoinHudPosition.HIDDEN) return false;
        // Once past the hide checks, the counter needs an active local Mario unless the
        // always-shown setting is on.
        return LocalMario.isActive() || settings.coinCounterAlwaysShown;
    }

    public static void render(GuiGraphicsExtractor graphics) {
        if (!shown()) return;

        Minecraft mc = Minecraft.getInstance();
        boolean rom = CoinArt.fromRom();
        String coins = Integer.toString(ClientCoins.coins());
        String stars = Integer.toString(ClientCoins.stars());

        float coinGroup = width(mc, rom, coins);
        float starGroup = width(mc, rom, stars);
        float total = coinGroup + GAP + starGroup;
        // Any position other than TOP_RIGHT draws at the top-left margin; HIDDEN never gets here
        // because shown() rejects it.
        float x = MARGIN;
        float y = MARGIN;
        if (Retro64PlusConfig.client().coinCounterPosition == CoinHudPosition.TOP_RIGHT) {
            // Right-align the whole pair: with ROM art and counts 12 and 3, the widths are 40.5
            // and 31.5, the total is 80, so x = guiWidth - 84.
            x = graphics.guiWidth() - MARGIN - total;
            // Move below the status effect icons.
            if (!mc.player.getActiveEffects().isEmpty()) {
                y += EFFECTS_HEIGHT;
            }
        }

        Identifier texture = CoinArt.texture();
        GuiDraw.blend(true);
        counter(graphics, mc, texture, rom, CoinArt.GLYPH_COIN, coins, x, y);
        counter(graphics, mc, texture, rom, CoinArt.GLYPH_STAR, stars, x + coinGroup + GAP, y);
        GuiDraw.blend(false);
    }

    private static float width(Minecraft mc, boolean rom, String count) {
        // The ROM width is the digit offset plus 9 per digit; the text fallback is a fixed 20.5
        // plus the font's width of the count.
        return rom ? DIGITS_AT + DIGIT_STEP * count.length()
                : 20.5f + mc.font.width(count);
    }

    private static void counter(GuiGraphicsExtractor graphics, Minecraft mc, Identifier texture, boolean rom,
            int icon, String count, float x, float y) {
        glyph(graphics, texture, icon, x, y);
        if (rom) {
            glyph(graphics, texture, CoinArt.GLYPH_TIMES, x + TIMES_AT, y);
            for (int i = 0; i < count.length(); ++i) {
                // The glyph index is the character minus '0', so '7' uses column 7; ClientCoins
                // clamps counts at zero, so no minus sign can appear.
                glyph(graphics, texture, count.charAt(i) - '0', x + DIGITS_AT + DIGIT_STEP * i, y);
            }
        } else {
            // Without ROM digits, the times sign and count are drawn as text.
            GuiDraw.text(graphics, mc.font, "×" + count, Math.round(x + TIMES_AT), Math.round(y + 2),
                    0xFFFFE04A);
        }
    }

    private static void glyph(GuiGraphicsExtractor graphics, Identifier texture, int glyph, float x, float y) {
        GuiDraw.push(graphics);
        GuiDraw.translate(graphics, x, y);
        // A 16-pixel cell scaled by 0.75 draws at 12 pixels, the GLYPH size the offsets above are
        // built on.
        GuiDraw.scale(graphics, SCALE, SCALE);
        GuiDraw.blit(graphics, texture, 0, 0, 16 * glyph, CoinArt.GLYPH_Y, 16, 16, CoinArt.WIDTH, CoinArt.HEIGHT);
        GuiDraw.pop(graphics);
    }
}
