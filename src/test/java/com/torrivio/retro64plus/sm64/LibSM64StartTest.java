/*
 * Starts LibSM64 on a made ROM image and follows it to READY. The join waits on the start's
 * future. The test then checks that the platform's native library was copied under the mod folder,
 * that the loaded library reports version 11, that the texture is filled and that the ROM assets
 * were read.
 */
package com.torrivio.retro64plus.sm64;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LibSM64StartTest {
    @TempDir
    Path modDir;

    @Test
    void startReachesReadyBehindTheRomGate() {
        // Made bytes, handed past Rom.load as a test may; the ROM art readers fall back on them.
        byte[] bytes = new byte[4096];
        Arrays.fill(bytes, (byte) 0x37);
        Rom.Loaded rom = new Rom.Loaded(this.modDir.resolve("made.z64"), bytes);

        CompletableFuture<Void> loading = LibSM64.start(rom, this.modDir);
        loading.join();
        assertEquals(LibSM64.Status.READY, LibSM64.status());
        NativePlatform platform = NativePlatform.current().orElseThrow();
        assertTrue(Files.isRegularFile(this.modDir.resolve("natives").resolve(platform.id).resolve(platform.libraryFileName)));
        assertEquals(11, LibSM64.lib().sm64_get_version());
        // 704x64 RGBA, filled by sm64_global_init.
        byte[] texture = LibSM64.texture();
        assertEquals(704 * 64 * 4, texture.length);
        // A texture of all zeros would mean the native init never wrote into it.
        assertFalse(Arrays.equals(texture, new byte[texture.length]));
        assertTrue(LibSM64.assetsRead());

        // Start keeps its first future, so a repeat call, even with another folder, returns that
        // same object.
        assertSame(loading, LibSM64.start(rom, this.modDir.resolve("other")));
    }
}
