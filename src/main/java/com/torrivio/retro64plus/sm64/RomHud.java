package com.torrivio.retro64plus.sm64;

/**
 * Vanilla HUD art decoded from the ROM: the power meter and what the coin
 * counter draws.
 */
public final class RomHud {

    /** ROM offset of the MIO0 block for segment 3. */
    static final int SEGMENT3_ROM_OFFSET = 0x201410;

    /**
     * Offsets into the decompressed segment 3, not into the ROM. Each half is 32x64x2 = 0x1000
     * bytes, which is the gap from LEFT to RIGHT and from RIGHT to FULL.
     */
    private static final int LEFT = 0x233E0;
    private static final int RIGHT = 0x243E0;
    private static final int FULL = 0x253E0;
    // Each segment image is 0x800 bytes after the one before it.
    private static final int SEGMENT_STEP = 0x800;

    /** The counter's segment 2, MIO0 like the meter; each glyph's in {@link #GLYPH_BYTES} bytes. */
    static final int SEGMENT2_ROM_OFFSET = 0x108A40;

    // Bytes per 16x16 RGBA16 glyph; the others are glyph indices.
    private static final int GLYPH_BYTES = 0x200;
    /**
     * Offsets are index times GLYPH_BYTES, e.g. the coin at 34 * 0x200 = 0x4400.
     */
    private static final int GLYPH_TIMES = 33;
    private static final int GLYPH_COIN = 34;
    private static final int GLYPH_STAR = 36;

    private RomHud() {}

    public record Image(int width, int height, byte[] rgba) {
        public int argb(int x, int y) {
            // Four bytes per pixel, row-major: (1, 2) at width 32 starts at 4 * (1 + 64) = 260.
            int i = 4 * (x + y * width);
            // Alpha moves from the last byte to the top byte for ARGB.
            return (rgba[i + 3] & 0xFF) << 24 | (rgba[i] & 0xFF) << 16 | (rgba[i + 1] & 0xFF) << 8
                    | (rgba[i + 2] & 0xFF);
        }
    }

    public record PowerMeter(Image left, Image right, Image[] segments) {}

    /** The coin's spin frames and the counter's digits, times sign, coin and star glyphs. */
    public record CoinArt(Image[] spin, Image[] digits, Image times, Image coin, Image star) {}

    /** Coin spin frames in segment 3: IA16, 32x32. */
    private static final int COIN_FRAMES = 0x5780;

    private static final int COIN_FRAME_STEP = 0x800;

    /**
     * Reads the coin spin frames from segment 3 and the counter's 16x16 RGBA16
     * glyphs from segment 2.
     */
    public static CoinArt coinArt(byte[] rom) {
        byte[] segment3 = mio0(rom, SEGMENT3_ROM_OFFSET);
        Image[] spin = new Image[4];
        for (int i = 0; i < spin.length; i++) {
            // Frames are 32 * 32 * 2 = 0x800 bytes apart in IA16.
            spin[i] = ia16(segment3, COIN_FRAMES + i * COIN_FRAME_STEP, 32, 32);
        }

        byte[] segment2 = mio0(rom, SEGMENT2_ROM_OFFSET);
        Image[] digits = new Image[10];
        for (int i = 0; i < digits.length; i++) {
            // Digit d is glyph d, and 16 * 16 * 2 = 0x200 bytes per glyph.
            digits[i] = rgba16(segment2, i * GLYPH_BYTES, 16, 16);
        }
        return new CoinArt(spin, digits,
                rgba16(segment2, GLYPH_TIMES * GLYPH_BYTES, 16, 16),
                rgba16(segment2, GLYPH_COIN * GLYPH_BYTES, 16, 16),
                rgba16(segment2, GLYPH_STAR * GLYPH_BYTES, 16, 16));
    }

    /** RGBA16 images from segment 3: left and right halves (32x64) and eight segments (32x32). */
    public static PowerMeter powerMeter(byte[] rom) {
        byte[] segment = mio0(rom, SEGMENT3_ROM_OFFSET);
        Image[] segments = new Image[8];
        for (int covered = 1; covered <= segments.length; covered++) {
            // Segment n sits (8 - n) steps past FULL.
            segments[covered - 1] = rgba16(segment, FULL + (8 - covered) * SEGMENT_STEP, 32, 32);
        }
        return new PowerMeter(rgba16(segment, LEFT, 32, 64), rgba16(segment, RIGHT, 32, 64), segments);
    }

    /**
     * Decodes a MIO0 block: a 16-byte header, then a bit stream choosing
     * between literal bytes and 16-bit back-references.
     */
    static byte[] mio0(byte[] data, int offset) {
        if (data[offset] != 'M' || data[offset + 1] != 'I' || data[offset + 2] != 'O' || data[offset + 3] != '0') {
            throw new IllegalArgumentException("no MIO0 block at 0x" + Integer.toHexString(offset));
        }
        // Big-endian header fields: decompressed size, then the compressed and raw data offsets,
        // counted from the block start.
        int size = int32(data, offset + 4);
        int comp = offset + int32(data, offset + 8);
        int raw = offset + int32(data, offset + 12);
        int bitsAt = offset + 0x10;

        byte[] out = new byte[size];
        int n = 0;
        int bits = 0;
        int left = 0;
        while (n < size) {
            if (left == 0) {
                bits = int32(data, bitsAt);
                bitsAt += 4;
                left = 32;
            }
            // The flag is the sign bit; the shift at the end of the loop brings up the next of the
            // 32 flags.
            if (bits < 0) {
                out[n++] = data[raw++]; // MSB set: a literal byte
            } else {
                int v = (data[comp] & 0xFF) << 8 | (data[comp + 1] & 0xFF);
                comp += 2;
                // Length 3 to 18, distance 1 to 4096; v = 0x1005 copies 4 bytes from 6 back.
                int length = (v >>> 12) + 3;
                int distance = (v & 0xFFF) + 1;
                // Byte by byte because distance can be shorter than length, repeating bytes just
                // written; n < size stops a copy past the end of the output.
                for (int i = 0; i < length && n < size; i++, n++) {
                    out[n] = out[n - distance];
                }
            }
            bits <<= 1;
            left--;
        }
        return out;
    }

    // RGBA5551 to 8-bit RGBA.
    static Image rgba16(byte[] data, int offset, int width, int height) {
        byte[] rgba = new byte[width * height * 4];
        for (int i = 0; i < width * height; i++) {
            int v = (data[offset + 2 * i] & 0xFF) << 8 | (data[offset + 2 * i + 1] & 0xFF);
            // Each 5-bit channel is scaled to 8 bits: 31 becomes 255 and 16 becomes 131.
            rgba[4 * i] = (byte) ((v >>> 11 & 0x1F) * 255 / 31);
            rgba[4 * i + 1] = (byte) ((v >>> 6 & 0x1F) * 255 / 31);
            rgba[4 * i + 2] = (byte) ((v >>> 1 & 0x1F) * 255 / 31);
            // One alpha bit: fully opaque or fully transparent.
            rgba[4 * i + 3] = (byte) ((v & 1) != 0 ? 255 : 0);
        }
        return new Image(width, height, rgba);
    }

    /** IA16: the first byte is the intensity, the second the alpha. */
    static Image ia16(byte[] data, int offset, int width, int height) {
        byte[] rgba = new byte[width * height * 4];
        for (int i = 0; i < width * height; i++) {
            byte intensity = data[offset + 2 * i];
            // Grey: the intensity is copied into red, green and blue.
            rgba[4 * i] = rgba[4 * i + 1] = rgba[4 * i + 2] = intensity;
            rgba[4 * i + 3] = data[offset + 2 * i + 1];
        }
        return new Image(width, height, rgba);
    }

    private static int int32(byte[] data, int at) {
        return (data[at] & 0xFF) << 24 | (data[at + 1] & 0xFF) << 16 | (data[at + 2] & 0xFF) << 8
                | (data[at + 3] & 0xFF);
    }
}
