package com.torrivio.retro64plus.sm64;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ROM gate on made images: none of them is the ROM, so every one must be turned away. */
class RomTest {
    @TempDir
    Path dir;

    /** A big-endian N64 image of the right size: right header, random body, so never the ROM. */
    private static byte[] image() {
        byte[] data = new byte[Rom.SIZE];
        new Random(64).nextBytes(data);
        ByteBuffer.wrap(data).putInt(0, 0x80371240);
        return data;
    }

    private Path write(String name, byte[] data) throws IOException {
        return Files.write(this.dir.resolve(name), data);
    }

    private static Rom.Reason reason(Path file) {
        return assertThrows(Rom.InvalidRomException.class, () -> Rom.load(file)).reason;
    }

    @Test
    void everyByteOrderIsReadAsBigEndian() throws IOException {
        byte[] big = image();
        // The same words written as 16-bit halfwords swapped, and as little-endian 32-bit words.
        ByteBuffer swapped = ByteBuffer.allocate(Rom.SIZE).order(ByteOrder.LITTLE_ENDIAN);
        swapped.asShortBuffer().put(ByteBuffer.wrap(big).asShortBuffer());
        ByteBuffer little = ByteBuffer.allocate(Rom.SIZE).order(ByteOrder.LITTLE_ENDIAN);
        little.asIntBuffer().put(ByteBuffer.wrap(big).asIntBuffer());

        for (byte[] data : new byte[][] {big.clone(), swapped.array(), little.array()}) {
            Rom.toBigEndian(data);
            assertArrayEquals(big, data);
        }
    }

    @Test
    void wrongSizeOrHeaderIsNotAnN64Rom() throws IOException {
        byte[] data = image();
        assertEquals(Rom.Reason.NOT_N64_ROM, reason(write("short.z64", Arrays.copyOf(data, Rom.SIZE - 4))));
        data[0] = 0x12;
        assertEquals(Rom.Reason.NOT_N64_ROM, reason(write("header.z64", data)));
    }

    @Test
    void anotherN64RomIsTheWrongRom() throws IOException {
        assertEquals(Rom.Reason.WRONG_ROM, reason(write("other.z64", image())));
    }

    @Test
    void findSkipsCandidatesThatFail() throws IOException {
        Path folder = Files.createDirectories(this.dir.resolve("retro64plus"));
        byte[] data = image();
        Files.write(folder.resolve(Rom.FILE_NAME), data);
        Files.write(folder.resolve("a.z64"), data);
        Files.write(folder.resolve("b.z64"), new byte[16]);
        Files.createDirectories(folder.resolve("c.z64"));
        Path configured = write("configured.z64", data);

        // A configured path that is bad, missing or a folder falls through to the folder, which has
        // no ROM either; none of it throws.
        assertTrue(Rom.find(configured, folder).isEmpty());
        assertTrue(Rom.find(this.dir.resolve("missing.z64"), folder).isEmpty());
        assertTrue(Rom.find(folder, folder).isEmpty());
        assertTrue(Rom.find(null, this.dir.resolve("no-folder")).isEmpty());
    }

    @Test
    void importOfABadSourceWritesNothing() throws IOException {
        Path source = write("other.z64", image());
        Path folder = this.dir.resolve("config").resolve("retro64plus");
        Rom.InvalidRomException e = assertThrows(Rom.InvalidRomException.class, () -> Rom.importRom(source, folder));
        assertEquals(Rom.Reason.WRONG_ROM, e.reason);
        assertFalse(Files.exists(folder.getParent()));
    }
}
