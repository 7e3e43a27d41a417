package com.torrivio.retro64plus.sm64;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class RomHudTest {
    // Offsets in the decompressed segment 3, as RomHud's comments give them.
    private static final int LEFT = 0x233E0;
    private static final int RIGHT = 0x243E0;
    private static final int FULL = 0x253E0;
    private static final int COIN_FRAMES = 0x5780;

    /** A MIO0 block holding {@code out} as literals only, with as many flag words as it takes. */
    private static byte[] mio0(byte[] out) {
        int words = (out.length + 31) / 32;
        ByteBuffer b = ByteBuffer.allocate(16 + 4 * words + out.length);
        b.put("MIO0".getBytes(StandardCharsets.US_ASCII)).putInt(out.length).putInt(16 + 4 * words).putInt(16 + 4 * words);
        for (int i = 0; i < words; i++) b.putInt(-1);
        return b.put(out).array();
    }

    /** Marks pixel x of row 0 white (both formats read 0xFFFF as opaque white). */
    private static void mark(byte[] segment, int image, int x) {
        segment[image + 2 * x] = segment[image + 2 * x + 1] = (byte) 0xFF;
    }

    /** The x of each white pixel in row 0. */
    private static List<Integer> marks(RomHud.Image image) {
        return IntStream.range(0, image.width()).filter(x -> image.argb(x, 0) == -1).boxed().toList();
    }

    /** Segment 3 marked: meter halves at x 20 and 21, meter segment n at x n, spin frame i at x i. */
    private static byte[] rom() {
        byte[] segment3 = new byte[FULL + 8 * 0x800];
        mark(segment3, LEFT, 20);
        mark(segment3, RIGHT, 21);
        for (int n = 1; n <= 8; n++) mark(segment3, FULL + (8 - n) * 0x800, n);
        for (int i = 0; i < 4; i++) mark(segment3, COIN_FRAMES + i * 0x800, i);
        // Segment 2: digit d at x d, times at 11, coin at 12, star at 13.
        byte[] segment2 = new byte[37 * 0x200];
        for (int d = 0; d < 10; d++) mark(segment2, d * 0x200, d);
        mark(segment2, 33 * 0x200, 11);
        mark(segment2, 34 * 0x200, 12);
        mark(segment2, 36 * 0x200, 13);

        byte[] block3 = mio0(segment3);
        byte[] rom = new byte[RomHud.SEGMENT3_ROM_OFFSET + block3.length];
        System.arraycopy(block3, 0, rom, RomHud.SEGMENT3_ROM_OFFSET, block3.length);
        byte[] block2 = mio0(segment2);
        System.arraycopy(block2, 0, rom, RomHud.SEGMENT2_ROM_OFFSET, block2.length);
        return rom;
    }

    @Test
    void powerMeterReadsItsImagesFromSegment3() {
        RomHud.PowerMeter meter = RomHud.powerMeter(rom());
        assertEquals(64, meter.left().height());
        assertEquals(List.of(20), marks(meter.left()));
        assertEquals(List.of(21), marks(meter.right()));
        for (int n = 1; n <= 8; n++) {
            assertEquals(32, meter.segments()[n - 1].height());
            assertEquals(List.of(n), marks(meter.segments()[n - 1]));
        }
    }

    @Test
    void coinArtReadsSpinFramesAndGlyphs() {
        RomHud.CoinArt art = RomHud.coinArt(rom());
        for (int i = 0; i < 4; i++) assertEquals(List.of(i), marks(art.spin()[i]));
        for (int d = 0; d < 10; d++) assertEquals(List.of(d), marks(art.digits()[d]));
        assertEquals(16, art.coin().width());
        assertEquals(List.of(11), marks(art.times()));
        assertEquals(List.of(12), marks(art.coin()));
        assertEquals(List.of(13), marks(art.star()));
    }

    @Test
    void mio0DecodesLiteralsAndBackReferences() {
        // At offset 3, so the header's offsets count from the block. Flags 111001: "ABC", then
        // 3 bytes from 3 back, then 4 bytes from 1 back (overlapping its own output), then "D".
        ByteBuffer b = ByteBuffer.allocate(3 + 0x20);
        b.position(3);
        b.put("MIO0".getBytes(StandardCharsets.US_ASCII)).putInt(11).putInt(0x14).putInt(0x18);
        b.putInt(0xE4000000).putShort((short) 0x0002).putShort((short) 0x1000).put("ABCD".getBytes(StandardCharsets.US_ASCII));
        byte[] data = b.array();
        assertArrayEquals("ABCABCCCCCD".getBytes(StandardCharsets.US_ASCII), RomHud.mio0(data, 3));

        // A copy running past the decompressed size stops at its end.
        data[3 + 7] = 8;
        assertArrayEquals("ABCABCCC".getBytes(StandardCharsets.US_ASCII), RomHud.mio0(data, 3));

        // No block at the offset throws, which LibSM64 takes as "use the mod's own look".
        assertThrows(IllegalArgumentException.class, () -> RomHud.mio0(data, 0));
    }

    @Test
    void rgba16AndIa16BecomeRgba8() {
        // RGBA5551 (31, 16, 0, 1) and (0, 0, 31, 0), after one byte of something else.
        RomHud.Image rgba = RomHud.rgba16(new byte[] {9, (byte) 0xFC, 0x01, 0x00, 0x3E}, 1, 2, 1);
        assertEquals(0xFFFF8300, rgba.argb(0, 0));
        assertEquals(0x000000FF, rgba.argb(1, 0));

        // IA16: intensity then alpha; the second row starts at the third pixel.
        RomHud.Image ia = RomHud.ia16(new byte[] {0, 0, 0, 0, (byte) 0x80, 0x40, 0, 0}, 0, 2, 2);
        assertEquals(0x40808080, ia.argb(0, 1));
    }
}
