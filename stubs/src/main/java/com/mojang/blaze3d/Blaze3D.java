// Stand-in for Minecraft's com.mojang.blaze3d.Blaze3D: opening a folder in the desktop's file manager (logged here).
package com.mojang.blaze3d;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Blaze3D {
    private static final Logger LOGGER = LoggerFactory.getLogger("Blaze3D");
    /** Paths asked to be opened; there is no desktop here, so they are logged and kept for the caller to see. */
    public static final List<Path> OPENED = new ArrayList<>();

    private Blaze3D() {}

    public static void openPath(Path path) {
        LOGGER.info("Opening {}", path.toUri());
        OPENED.add(path);
    }
}
