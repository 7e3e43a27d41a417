package com.torrivio.retro64plus.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.torrivio.retro64plus.sm64.LibSM64;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * The atlas Mario's geometry samples: the library's 704x64 RGBA texture blended over base color
 * blocks, padded to 712 wide with an opaque white strip that flat-colored vertices sample.
 *
 * The Luigi atlas swaps the base colors for green and navy and redraws the logo as a green "L".
 */
final class MarioTexture {
    private MarioTexture() {}

    static final Identifier ID = Identifier.fromNamespaceAndPath("retro64plus", "dynamic/mario");
    static final Identifier LUIGI_ID = Identifier.fromNamespaceAndPath("retro64plus", "dynamic/luigi");
    static final int WIDTH = 712;
    static final int HEIGHT = 64;
    /** Shared UV target for every flat-colored vertex: the spot known to hold opaque white. */
    static final float WHITE_U = 708.5f / WIDTH;

    static final float WHITE_V = 0.5f / HEIGHT;

    /**
     * Library UVs span 704 columns, so u = 1.0 lands at column 704, just before the white strip.
     */
    static final float U_SCALE = 704f / WIDTH;
    /** The logo's square in the atlas. */
    private static final int LOGO_X = 128;
    private static final int LOGO_SIZE = 32;
    /** Luigi's green, as ABGR. */
    private static  final int LUIGI_GREEN_ABGR = 0xFF14A800;
    /** Navy replacing Mario's blue, as ABGR. */
    private static final int LUIGI_NAVY_ABGR = 0xFF8C2926;
    /** Vertex colors used for Luigi. */
    private static final float[] LUIGI_GREEN = {0f, 0.66f, 0.08f};
    private static final float[] LUIGI_NAVY = {0.15f, 0.16f, 0.55f};

    private static boolean registered;

    static void ensureRegistered() {
        if (registered) {
            return;
        }
        // Set before building so later calls return at once; both atlases are registered a single
        // time.
        registered = true;
        Minecraft.getInstance().getTextureManager()
                .register(ID, ClientCompat.texture("Retro64 Plus", build(false)));
        Minecraft.getInstance().getTextureManager()
                .register(LUIGI_ID, ClientCompat.texture("Retro64 Plus", build(true)));
    }

    private static NativeImage build(boolean luigi) {
        NativeImage image = new NativeImage(WIDTH, HEIGHT, true);
        // Start fully transparent, then lay color blocks under the library texture at columns
        // 0–63, 64–95, 96–189 and 190–575.
        ClientCompat.fillAbgr(image, 0, 0, WIDTH, HEIGHT, 0);
        ClientCompat.fillAbgr(image, 0, 0, 64, 32, 0xFF_000000);
        ClientCompat.fillAbgr(image, 64, 0, 32, 32, luigi ? LUIGI_NAVY_ABGR : 0xFF_FF0000);
        ClientCompat.fillAbgr(image, 96, 0, 94, 32, luigi ? LUIGI_GREEN_ABGR : 0xFF_0000FF);
        ClientCompat.fillAbgr(image, 190, 0, 386, 64, 0xFF79C1FE);

        // Blend the library's RGBA texture over the base colors.
        byte[] rgba = LibSM64.texture();
        for (int y = 0; y < HEIGHT; y++) {
            // The source is 704 wide; the last 8 columns are left for the white strip.
            for (int x = 0; x < WIDTH - 8; x++) {
                if (luigi && x >= LOGO_X && x < LOGO_X + LOGO_SIZE && y < LOGO_SIZE) {
                    // The Luigi logo is redrawn by drawLuigiLogo.
                    continue;
                }
                // The source row stride is 704 pixels of four bytes each; x = 10, y = 2 gives i =
                // 4 * (10 + 1408) = 5672.
                int i = 4 * (x + (WIDTH - 8) * y);
                // The source bytes are R, G, B, A; they are repacked here as ABGR.
                int abgr = (rgba[i + 3] & 0xFF) << 24 | (rgba[i + 2] & 0xFF) << 16 | (rgba[i + 1] & 0xFF) << 8
                        | (rgba[i] & 0xFF);

                ClientCompat.blendAbgr(image, x, y, abgr);
            }
        }
        if (luigi) {
            drawLuigiLogo(image, rgba);
        }
        // The white strip is filled last, so nothing is blended over it.
        ClientCompat.fillAbgr(image, WIDTH - 8, 0, 8, HEIGHT, 0xFF_FFFFFF);
        return image;
    }

    /**
     * Redraws the logo for Luigi: each row's white badge span is filled white, the solid
     * non-white mark inside it is measured, and a green "L" is drawn over the mark's bounds.
     */
    private static void drawLuigiLogo(NativeImage image, byte[] rgba) {
        // Bounds start inverted so the first hit replaces them; maxX still negative afterwards
        // means no mark was found.
        int minX = LOGO_SIZE, maxX = -1, minY = LOGO_SIZE, maxY = -1;
        for (int y = 0; y < LOGO_SIZE; y++) {
            int first = -1, last = -1;
            for (int x = 0; x < LOGO_SIZE; x++) {
                if (isWhite(rgba, LOGO_X + x, y)) {
                    if (first < 0) {
                        first = x;
                    }
                    last = x;
                }
            }
            if (first < 0) {
                continue;
            }
            for (int x = first; x <= last; x++) {
                ClientCompat.setPixelAbgr(image, LOGO_X + x, y, 0xFF_FFFFFF);
                // Only solid, non-white pixels count towards the mark's bounds.
                if (!isWhite(rgba, LOGO_X + x, y) && alpha(rgba, LOGO_X + x, y) > 128) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0) {
            return;
        }
        int w = maxX - minX + 1;
        int h = maxY - minY + 1;
        // Example: a 10x12 mark gives letterWidth = 6, left = minX + 2, stem = 2 and foot = 4.
        int letterWidth = Math.max(3, Math.round(w * 0.6f));
        int left = minX + (w - letterWidth) / 2;
        int stem = Math.max(2, Math.round(letterWidth * 0.4f));
        int foot = Math.max(2, Math.round(h * 0.3f));

        ClientCompat.fillAbgr(image, LOGO_X + left, minY, stem, h, LUIGI_GREEN_ABGR);
        ClientCompat.fillAbgr(image, LOGO_X + left, maxY - foot + 1, letterWidth, foot, LUIGI_GREEN_ABGR);
    }

    /** A pixel counts as white when it is mostly opaque and bright in all three channels. */
    private static boolean isWhite(byte[] rgba, int x, int y) {
        int i = 4 * (x + (WIDTH - 8) * y);
        return (rgba[i + 3] & 0xFF) > 128 && (rgba[i] & 0xFF) > 200 && (rgba[i + 1] & 0xFF) > 200
                && (rgba[i + 2] & 0xFF) > 200;
    }

    private static int alpha(byte[] rgba, int x, int y) {
        return rgba[4 * (x + (WIDTH - 8) * y) + 3] & 0xFF;
    }

    /**
     * Maps strongly red vertex colors to green and strongly blue ones to navy, keeping their
     * brightness; other colors pass through unchanged.
     */
    static void luigiColor(float r, float g, float b, float[] out) {
        // Brightness is taken from the dominant channel: (0.8, 0.05, 0.05) becomes green * 0.8 =
        // (0, 0.528, 0.064).
        if (r > 0.25f && g < 0.1f && b < 0.1f) {
            set(out, LUIGI_GREEN, r);
        } else if (b > 0.25f && r < 0.1f && g < 0.1f) {
            set(out, LUIGI_NAVY, b);
        } else {
            out[0] = r;
            out[1] = g;
            out[2] = b;
        }
    }

    private static void set(float[] out, float[] color, float brightness) {
        for (int i = 0; i < 3; i++) {
            out[i] = color[i] * brightness;
        }
    }
}
