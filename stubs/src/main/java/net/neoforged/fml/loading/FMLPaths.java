// Stand-in for FML's net.neoforged.fml.loading.FMLPaths: the game directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of(".").toAbsolutePath().normalize();

    /** The launcher calls this with the game folder before any mod loads. */
    public static void loadAbsolutePaths(Path rootPath) {
        GAMEDIR.path = rootPath.toAbsolutePath().normalize();
    }

    public Path get() {
        return path;
    }
}
