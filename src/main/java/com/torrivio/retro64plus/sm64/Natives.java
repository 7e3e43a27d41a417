/*
 * Extracts the bundled native library into modDir/natives/<platform id>/ and returns its path,
 * reusing the file already there when its bytes match the copy in the jar. When they differ or no
 * file exists, the new copy is written to a temp file in the same folder and atomically renamed
 * into place. If that rename fails over an existing file, the old file is renamed aside with an
 * ".old-" suffix, and the next extraction deletes such leftovers.
 */
package com.torrivio.retro64plus.sm64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.stream.Stream;

/**
 * The native library ships inside the jar under {@code /natives/<platform>/}
 * and is extracted to a local file for JNA to load.
 */
public final class Natives {
    private Natives() {}
    /**
     * Refreshes when the bytes change.
     *
     * @return the extracted library file
     */
    public static Path extract(Path modDir, NativePlatform platform) throws IOException {
        String resource = "/natives/" + platform.id + "/" + platform.libraryFileName;
        Path target = modDir.resolve("natives").resolve(platform.id).resolve(platform.libraryFileName);
        // A file on disk with different bytes falls through and gets replaced.
        if (Files.exists(target) && same(resource, target)) return target;

        Path dir = target.getParent();
        Files.createDirectories(dir);
        // Delete failures are ignored, so an aside copy that can't be removed yet stays until a
        // later run.
        deleteOldCopies(target);

        // Written under a temporary name, then renamed into place.
        Path temp = Files.createTempFile(dir, target.getFileName().toString(), ".tmp");
        // The catch removes the half-written temp file before the error is rethrown.
        try (InputStream in = open(resource)) {
            Files.copy(in, temp, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Files.deleteIfExists(temp);
            throw e;
        }

        try {
            // The temp file sits in the target's own folder, so this move is a rename within one
            // file system.
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // The existing copy can't be replaced; move it aside and retry.
            if (!Files.exists(target)) throw e;
            // The nanoTime suffix keeps each aside name unique, and deleteOldCopies finds it by
            // the ".old-" prefix.
            Files.move(target, target.resolveSibling(target.getFileName() + ".old-" + System.nanoTime()));
            Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE);
        }
        return target;
    }

    private static InputStream open(String resource) throws IOException {
        InputStream in = Natives.class.getResourceAsStream(resource);
        if (in == null) throw new IOException("the mod jar has no " + resource);
        return in;
    }

    private static boolean same(String resource, Path target) throws IOException {
        try (InputStream bundled = open(resource);
                InputStream existing = Files.newInputStream(target)) {
            byte[] bundledBytes = new byte[1 << 16];
            byte[] existingBytes = new byte[1 << 16];
            while (true) {
                // readNBytes fills the buffer unless the stream ends, so both streams stay aligned
                // chunk by chunk.
                int bundledRead = bundled.readNBytes(bundledBytes, 0, bundledBytes.length);
                int existingRead = existing.readNBytes(existingBytes, 0, existingBytes.length);
                if (bundledRead != existingRead
                        || !Arrays.equals(bundledBytes, 0, bundledRead, existingBytes, 0, existingRead)) {
                    return false;
                }
                // A short read means the stream ended; for a 100000-byte file the reads are 65536
                // then 34464, and the second one returns true.
                if (bundledRead < bundledBytes.length) return true;
            }
        }
    }

    private static void deleteOldCopies(Path target) {
        String prefix = target.getFileName() + ".old-";
        try (Stream<Path> files = Files.list(target.getParent())) {
            files.filter(f -> f.getFileName().toString().startsWith(prefix))
                    .forEach(f -> {
                        try {
                            Files.deleteIfExists(f);
                        } catch (IOException ignored) {
                        }
                    });
        } catch (IOException ignored) {
        }
    }
}
