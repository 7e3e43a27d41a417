package com.torrivio.retro64plus.sm64;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Optional;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/**
 * The player's own copy of Super Mario 64, converted to big-endian and
 * checked against the expected hash.
 */
public final class Rom {
    /**
     * Lowercase hex as sha1() formats it, taken after toBigEndian, so a dump in any of the three
     * byte orders matches.
     */
    public static final String SHA1 = "9bef1128717f958171a4afac3ed78ee2bb4e86ce";
    /**
     * 8 MiB = 8,388,608 bytes, a multiple of 4, so the swap loops in toBigEndian never run past
     * the end.
     */
    public static final int SIZE = 8 * 1024 * 1024;

    /** What {@link #importRom} leaves behind in the config folder. */
    public static final String FILE_NAME = "baserom.us.z64";

    private Rom() {}

    /** A validated ROM: what {@link #load} gives back and what everything else takes. */
    public record Loaded(Path path, byte[] data) {}

    /** Why a file isn't the ROM the mod supports. */
    public static final class InvalidRomException extends IOException {
        public final Reason reason;

        InvalidRomException(Reason reason) {
            super(reason.name());
            this.reason = reason;
        }
    }

    public enum Reason {
        /** Not an N64 ROM at all: wrong size or no known header. */
        NOT_N64_ROM,
        /** An N64 ROM, just not the one with the expected hash. */
        WRONG_ROM }

    /**
     * The ROM to use, trying {@code configured} first and then the config folder.
     * Candidates that turn up but don't match are skipped, not fatal.
     */
    public static Optional<Loaded> find(@Nullable Path configured, Path folder) {
        if (configured != null) {
            Optional<Loaded> rom = tryLoad(configured);
            // A configured path that is missing or invalid falls through to the folder without an
            // error.
            if (rom.isPresent()) return rom;
        }
        if (!Files.isDirectory(folder)) return Optional.empty();

        // The name we import to, is the first name we'd look for.
        Optional<Loaded> imported = tryLoad(folder.resolve(FILE_NAME));
        if (imported.isPresent()) return imported;

        try (Stream<Path> files = Files.list(folder)) {
            // Only files of exactly SIZE bytes are read in full and hashed.
            return files.filter(Rom::isCandidate)
                    .sorted() // Deterministic; we want the same ROM regardless of OS file ordering
                    .map(Rom::tryLoad)
                    .flatMap(Optional::stream)
                    .findFirst();
        } catch (IOException e) {
            // A folder that can't be listed counts as having no ROM.
            return Optional.empty();
        }
    }

    /**
     * @throws InvalidRomException when the file isn't the ROM the mod supports
     * @throws IOException when the file can't be read
     */
    public static Loaded load(Path file) throws IOException {
        // The size isn't checked first here; toBigEndian rejects any other size with NOT_N64_ROM.
        byte[] data = Files.readAllBytes(file);
        // Converts in place, so the returned data is big-endian as well as hashed.
        toBigEndian(data);
        if (!SHA1.equals(sha1(data))) throw new InvalidRomException(Reason.WRONG_ROM);
        return new Loaded(file, data);
    }

    /**
     * Copies the ROM into the config folder (converted to big-endian, since that's
     * the form everything else needs) so the next launch finds it without a path
     * having to be pasted into the config again.
     */
    public static Loaded importRom(Path source, Path folder) throws IOException {
        // Validated first, so an invalid source throws before the folder is created or written to.
        Loaded rom = load(source);
        Files.createDirectories(folder);
        Path target = folder.resolve(FILE_NAME);
        // Temp file plus atomic rename, so the target is never left half-written.
        Path temp = Files.createTempFile(folder, FILE_NAME, ".tmp");
        try {
            Files.write(temp, rom.data());
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            // After a successful move the temp file is gone and this does nothing; after a failure
            // it removes the leftover.
            Files.deleteIfExists(temp);
        }
        // The path returned is the imported copy, not the source.
        return new Loaded(target, rom.data());
    }

    /** N64 ROMs come in three byte orders. Everything gets big-endian. */
    static void toBigEndian(byte[] data) throws InvalidRomException {
        if (data.length != SIZE) throw new InvalidRomException(Reason.NOT_N64_ROM);
        // The first four bytes as a big-endian int, compared against the same value in each byte
        // order.
        int magic = ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        switch (magic) {
            // big-endian: the form everything downstream needs
            case 0x80371240 -> {
            }
            // byteswapped: each 16-bit halfword is flipped
            case 0x37804012 -> {
                for (int i = 0; i < data.length; i += 2) {
                    swap(data, i, i + 1);
                }
            }
            // little-endian: each 32-bit word is flipped end to end
            case 0x40123780 -> {
                for (int i = 0; i < data.length; i += 4) {
                    swap(data, i, i + 3);
                    swap(data, i + 1, i + 2);
                }
            }
            default -> throw new InvalidRomException(Reason.NOT_N64_ROM);
        }
    }

    static String sha1(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support SHA-1
            throw new IllegalStateException(e);
        }
    }

    private static Optional<Loaded> tryLoad(Path file) {
        if (!isCandidate(file)) return Optional.empty();
        try {
            return Optional.of(load(file));
        } catch (IOException e) {
            // A wrong ROM and an unreadable file both just mean this candidate is skipped.
            return Optional.empty();
        }
    }

    /** Right size, rather than right name: the ROM gets its own name after import. */
    private static boolean isCandidate(Path file) {
        try {
            // A file that vanishes or can't be sized between checks is not a candidate.
            return Files.isRegularFile(file) && Files.size(file) == SIZE;
        } catch (IOException e) {
            return false;
        }
    }

    private static void swap(byte[] data, int i, int j) {
        byte tmp = data[i];
        data[i] = data[j];
        data[j] = tmp;
    }
}
