// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager: the class path is the one
// resource and data pack; JSON files are read by path or listed by folder.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

/**
 * Static lookups on the system class loader here; Minecraft's ResourceManager is an interface
 * whose instances read the loaded packs.
 */
public final class ResourceManager {
    private ResourceManager() {}

    /** Every copy of the file on the class path, in class path order (the stack a tag merges). */
    public static List<JsonElement> getResourceStack(String path) {
        List<JsonElement> stack = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources(path))) {
                try (InputStream in = url.openStream()) {
                    stack.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad resource " + path, e);
        }
        return stack;
    }

    /** The first copy of the file, or null. */
    public static JsonElement getResource(String path) {
        List<JsonElement> stack = getResourceStack(path);
        // A missing file gives null here, where Minecraft's getResource gives an empty Optional.
        return stack.isEmpty() ? null : stack.getFirst();
    }

    /** Every <root>/<namespace>/<folder>/**.json, keyed namespace:path-in-folder (without .json); first copy wins. */
    public static Map<Identifier, JsonElement> listResources(String root, String folder) {
        Map<Identifier, JsonElement> found = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources(root))) {
                FileSystem jar = url.getProtocol().equals("jar") ? FileSystems.newFileSystem(
                        Path.of(java.net.URI.create(url.getPath().substring(0, url.getPath().indexOf("!/"))))) : null;
                try (jar) {
                    Path base = jar != null ? jar.getPath(root) : Path.of(url.toURI());
                    for (Path ns : list(base)) {
                        Path dir = ns.resolve(folder);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                                String name = dir.relativize(file).toString().replace('\\', '/');
                                Identifier id = Identifier.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""),
                                        name.substring(0, name.length() - 5));
                                if (!found.containsKey(id)) found.put(id, JsonParser.parseString(Files.readString(file)));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list " + root + "/*/" + folder, e);
        }
        return found;
    }

    private static Set<Path> list(Path dir) throws Exception {
        try (Stream<Path> entries = Files.list(dir)) {
            return Set.copyOf(entries.filter(Files::isDirectory).toList());
        }
    }
}
