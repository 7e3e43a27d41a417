package com.torrivio.retro64plus.sm64;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Its own class: LibSM64's state is static and each test class gets a fresh JVM. */
class LibSM64FailTest {
    @TempDir
    Path dir;

    @Test
    void aFailedStartEndsInFailedWithItsMessage() throws Exception {
        // The natives folder can't be made under a regular file.
        Path file = Files.writeString(this.dir.resolve("file"), "x");
        var loading = LibSM64.start(new Rom.Loaded(file, new byte[64]), file.resolve("mod"));

        assertThrows(CompletionException.class, loading::join);
        assertEquals(LibSM64.Status.FAILED, LibSM64.status());
        String error = LibSM64.error();
        assertTrue(error.startsWith("FileSystemException: " + file.resolve("mod")), error);
        assertThrows(IllegalStateException.class, LibSM64::lib);
    }
}
