/*
 * Binds one settings class to one file and keeps its current instance, which starts as the
 * defaults. load() replaces that instance with what lenient Gson reads from the file, or with
 * fresh defaults when the file is missing or unreadable. save() writes the instance pretty-printed
 * and puts each SerialEntry comment as // lines above its field. Retro64PlusConfig calls load,
 * clean and save in that order, so an unreadable file is rewritten with defaults.
 */
package com.torrivio.retro64plus.config;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.torrivio.retro64plus.Retro64Plus;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

/**
 * A tiny JSON5-ish settings file: Gson maps the fields, each {@link SerialEntry} field's comment is
 * written above its line, and lines starting with {@code //} load fine (Gson's lenient reader skips
 * them).
 */
final class SettingsFile<T> {
    private final Path path;
    private final Class<T> type;
    private final Supplier<T> defaults;
    private final Gson gson;
    /**
     * Replaced whole on each load, not merged, so a reference taken before a reload keeps the old
     * values.
     */
    private T instance;

    SettingsFile(Path path, Class<T> type, Supplier<T> defaults) {
        this.path = path;
        this.type = type;
        this.defaults = defaults;
        this.instance = defaults.get();
        this.gson = new GsonBuilder()
                .setPrettyPrinting()
                .disableHtmlEscaping()
                // fields without SerialEntry stay out of the file of the class that declares them
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes field) {
                        // Only the settings class's own fields are filtered; fields of nested
                        // types such as ShopOffer are all written, even without the tag.
                        return field.getDeclaringClass() == type
                                && field.getAnnotation(SerialEntry.class) == null;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();
    }

    T instance() {
        return this.instance;
    }

    T defaults() {
        // Builds a new object on each call, so a caller can change it without touching instance.
        return this.defaults.get();
    }

    void load() {
        if (!Files.exists(this.path)) {
            this.instance = this.defaults.get();
            return;
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(
                    Files.readString(this.path, StandardCharsets.UTF_8)));
            reader.setLenient(true); // allows the // comments
            // Gson starts from the class's no-argument constructor, so fields absent from the file
            // keep their initial values; a document that is just JSON null yields the defaults
            // instead.
            T read = this.gson.fromJson(reader, this.type);
            this.instance = read != null ? read : this.defaults.get();
        } catch (IOException | JsonParseException | IllegalStateException | NumberFormatException e) {
            Retro64Plus.LOGGER.error("Couldn't read {}; using the defaults", this.path, e);
            this.instance = this.defaults.get();
        }
    }

    void save() {
        String json = this.gson.toJson(this.instance, this.type);
        StringBuilder out = new StringBuilder();
        // The -1 limit keeps trailing empty pieces; the extra line break they add is trimmed when
        // the file is written.
        for (String line : json.split("\n", -1)) {
            String comment = commentFor(line);
            if (comment != null) {
                for (String part : comment.split("\n")) {
                    // Each line of a multi-line comment becomes its own // line, indented like the
                    // top-level keys.
                    out.append("  // ").append(part).append('\n');
                }
            }
            out.append(line).append('\n');
        }
        try {
            Files.createDirectories(this.path.getParent());
            // stripTrailing plus one newline makes the file end with exactly one line break.
            Files.writeString(this.path, out.toString().stripTrailing() + "\n", StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A failed write is only logged, and the in-memory instance keeps its values.
            Retro64Plus.LOGGER.error("Couldn't write {}", this.path, e);
        }
    }

    /** The built-in comment introducing the field this top-level JSON line opens, if any. */
    private String commentFor(String line) {
        // Pretty printing indents top-level keys by two spaces and nested ones by more, so a line
        // such as   "romPath": "" matches, while a ShopOffer's deeper "item" line does not.
        if (!line.startsWith("  \"") || line.startsWith("   ")) return null; // only direct fields
        int end = line.indexOf('"', 3);
        if (end < 0) return null;
        try {
            // No naming policy is set, so the text between the quotes is the Java field name;
            // getField finds only public fields.
            Field field = this.type.getField(line.substring(3, end));
            SerialEntry entry = field.getAnnotation(SerialEntry.class);
            // A field whose comment is empty gets no comment line.
            return entry == null || entry.comment().isEmpty() ? null : entry.comment();
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
