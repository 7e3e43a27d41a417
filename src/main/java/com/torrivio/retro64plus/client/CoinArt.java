/*
 * Builds a 256x64 texture from the ROM's coin and HUD images once the ROM assets have been read,
 * and reports which texture to use. Spin frames fill the top half at 32-pixel steps. Digits, the
 * times sign, the coin and the star sit in 16-pixel columns of the strip starting at GLYPH_Y.
 */
package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.torrivio.retro64plus.sm64.LibSM64;
import com.torrivio.retro64plus.sm64.RomHud;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

// Coin and HUD art: taken from the ROM when its assets are read, the bundled texture otherwise.
public final class CoinArt {

    public static final int WIDTH = 256;
    public static final int HEIGHT = 64;
    public static final int GLYPH_Y = 32; // glyph strip offset inside the canvas

    // Columns inside the glyph row.
    public static final int GLYPH_TIMES = 10;
    public static final int GLYPH_COIN = 11;
    public static final int GLYPH_STAR = 12;

    private static final Identifier ROM = Identifier.fromNamespaceAndPath("retro64plus", "coin_rom");
    private static final Identifier OWN = Identifier.fromNamespaceAndPath("retro64plus", "textures/entity/coin.png");

    private static boolean built;
    private static boolean failed;

    private CoinArt() {}

    public static Identifier texture() {
        return fromRom() ? ROM : OWN;
    }

    public static boolean fromRom() {
        if (built) return true;
        // Nothing is marked failed here, so a later call retries once the assets have been read.
        if (failed || !LibSM64.assetsRead()) return false;
        RomHud.CoinArt art = LibSM64.coinArt();
        if (art == null) {
            // A missing art set is final: failed stays set and every later call falls back to the
            // bundled texture.
            failed = true;
            return false;
        }

        NativeImage image = new NativeImage(WIDTH, HEIGHT, true);
        for (int i = 0; i < art.spin().length; i++) {
            copy(art.spin()[i], image, 32 * i, 0);
        }
        for (int i = 0; i < art.digits().length; i++) {
            // Digit i takes column i, which is why the HUD picks a digit glyph by subtracting '0'
            // from a character.
            copy(art.digits()[i], image, 16 * i, GLYPH_Y);
        }
        copy(art.times(), image, 16 * GLYPH_TIMES, GLYPH_Y);
        copy(art.coin(), image, 16 * GLYPH_COIN, GLYPH_Y);
        copy(art.star(), image, 16 * GLYPH_STAR, GLYPH_Y);

        Minecraft.getInstance().getTextureManager().register(ROM, ClientCompat.texture("Retro64 Plus", image));
        built = true;
        return true;
    }

    private static void copy(RomHud.Image from, NativeImage to, int x, int y) {
        for (int py = 0; py < from.height(); ++py) {
            for (int px = 0; px < from.width(); ++px) {
                int argb = from.argb(px, py);
                ClientCompat.setPixelAbgr(to, x + px, y + py,
                        (argb & 0xFF00FF00) | ((argb & 0xFF) << 16) | ((argb >>> 16) & 0xFF));
            }
        }
    }
}
