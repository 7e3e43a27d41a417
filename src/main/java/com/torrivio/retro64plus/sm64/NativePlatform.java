package com.torrivio.retro64plus.sm64;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

/** The systems the mod bundles libsm64 for, under {@code /natives/<id>/<libraryFileName>}. */
public enum NativePlatform {
    LINUX_X86_64("linux-x86_64", "libsm64.so", "linux", "x86_64", "amd64"),
    LINUX_AARCH64("linux-aarch64", "libsm64.so", "linux", "aarch64", "arm64");

    public final String id;
    public final String libraryFileName;
    private final String os;
    private final String[] arches;

    NativePlatform(String id, String libraryFileName, String os, String... arches) {
        this.id = id;
        this.libraryFileName = libraryFileName;
        this.os = os;
        this.arches = arches;
    }

    /** The platform of this JVM, or empty where no library is bundled for it. */
    public static Optional<NativePlatform> current() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        for (NativePlatform platform : values()) {
            if (os.startsWith(platform.os) && Arrays.asList(platform.arches).contains(arch)) {
                return Optional.of(platform);
            }
        }
        return Optional.empty();
    }

    /** This system's OS and architecture, as a player reads them. */
    public static String describeCurrent() {
        return System.getProperty("os.name", "?") + " " + System.getProperty("os.arch", "?");
    }
}
