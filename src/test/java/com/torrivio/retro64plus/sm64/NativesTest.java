package com.torrivio.retro64plus.sm64;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NativesTest {
    @TempDir
    Path modDir;

    private final NativePlatform platform = NativePlatform.current().orElseThrow();

    private byte[] bundled() throws IOException {
        try (InputStream in = Natives.class.getResourceAsStream(
                "/natives/" + this.platform.id + "/" + this.platform.libraryFileName)) {
            // getResourceAsStream gives null for a missing resource, so a platform with no bundled
            // library fails here with a NullPointerException.
            return in.readAllBytes();
        }
    }

    @Test
    void extractCopiesTheBundledLibrary() throws IOException {
        Path file = Natives.extract(this.modDir, this.platform);
        assertEquals(this.modDir.resolve("natives").resolve(this.platform.id).resolve(this.platform.libraryFileName), file);
        assertArrayEquals(bundled(), Files.readAllBytes(file));
    }

    @Test
    void anIdenticalCopyIsLeftUntouched() throws IOException {
        Path file = Natives.extract(this.modDir, this.platform);
        // A fixed time in the past, so any rewrite, which stamps a newer time, would show up.
        FileTime old = FileTime.fromMillis(1_000_000_000_000L);
        Files.setLastModifiedTime(file, old);
        Object key = Files.readAttributes(file, BasicFileAttributes.class).fileKey();

        assertEquals(file, Natives.extract(this.modDir, this.platform));
        assertEquals(old, Files.getLastModifiedTime(file));
        assertEquals(key, Files.readAttributes(file, BasicFileAttributes.class).fileKey());
    }

    @Test
    void aChangedCopyIsReplaced() throws IOException {
        byte[] bundled = bundled();
        byte[] flipped = bundled.clone();
        // Same length with one bit changed in the middle, so only a comparison of contents can
        // catch it.
        flipped[flipped.length / 2] ^= 1;
        // A copy cut short, as an interrupted write leaves it, differs only in length.
        for (byte[] changed : new byte[][] {flipped, Arrays.copyOf(bundled, bundled.length - 1)}) {
            Path file = Natives.extract(this.modDir, this.platform);
            Files.write(file, changed);
            Natives.extract(this.modDir, this.platform);
            assertArrayEquals(bundled, Files.readAllBytes(file));
        }
    }
}
