/*
 * Checks that SettingsFile writes each SerialEntry-tagged field of ClientSettings and
 * ServerSettings as a JSON5 line with its comment lines directly above it. It also checks that a
 * saved file loads back with the same values, and that a hand-written file with comments and
 * missing keys keeps the defaults for what it leaves out. A SettingsFile is built, then save or
 * load is called, and instance() is read to check the values. The broken-file test first loads a
 * good file, so a later bad, empty or deleted file must visibly reset the instance to its
 * defaults.
 */
package com.torrivio.retro64plus.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsFileTest {
    /**
     * JUnit injects a new temporary directory for each test, and every path below is resolved
     * against it.
     */
    @TempDir
    Path dir;

    /**
     * Each call builds a new SettingsFile on the same path, so a second object reads only what the
     * first one saved; ServerSettings::new supplies the defaults.
     */
    private SettingsFile<ServerSettings> server() {
        return new SettingsFile<>(this.dir.resolve("config/server.json5"), ServerSettings.class, ServerSettings::new);
    }

    @Test
    void eachTaggedFieldIsWrittenUnderItsComment() throws IOException {
        for (Class<?> type : List.of(ClientSettings.class, ServerSettings.class)) {
            Path path = this.dir.resolve(type.getSimpleName() + ".json5");
            // Writes the defaults of a freshly constructed instance, so each tagged field's line
            // is present to find.
            save(path, type);
            List<String> lines = Files.readAllLines(path);
            for (Field field : type.getDeclaredFields()) {
                SerialEntry entry = field.getAnnotation(SerialEntry.class);
                if (entry == null) continue;
                // Finds the field's line by its two-space indent, quoted name and colon; the
                // orElseThrow turns a tagged field that was never written into a failure naming
                // it.
                int at = lines.indexOf(lines.stream().filter(l -> l.startsWith("  \"" + field.getName() + "\": "))
                        .findFirst().orElseThrow(() -> new AssertionError(field.getName() + " not saved")));
                // A comment with n parts must fill the n lines just above the field, so a two-part
                // comment sits at at-2 and at-1.
                String[] parts = entry.comment().split("\n");
                for (int i = 0; i < parts.length; i++) {
                    assertEquals("  // " + parts[i], lines.get(at - parts.length + i), field.getName());
                }
            }
        }
    }

    /**
     * Works for any settings class with a public no-argument constructor; a reflection failure
     * becomes an AssertionError instead of a checked exception.
     */
    private static <T> void save(Path path, Class<T> type) {
        new SettingsFile<>(path, type, () -> {
            try {
                return type.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }).save();
    }

    @Test
    void aSavedFileWithItsCommentsReadsBack() {
        SettingsFile<ServerSettings> file = server();
        ServerSettings s = file.instance();
        s.attackDamageMultiplier = 2.5;
        s.allowedCharacters = List.of("luigi");
        s.marioMoveCheck = false;
        // ShopOffer's fields carry no SerialEntry but are saved all the same.
        s.shopOffers = List.of(new ShopOffer("minecraft:apple", 3, 7, 2));
        file.save();

        // A new SettingsFile object is used so the values can only come from the file on disk.
        SettingsFile<ServerSettings> again = server();
        again.load();
        ServerSettings read = again.instance();
        assertEquals(2.5, read.attackDamageMultiplier);
        assertEquals(List.of("luigi"), read.allowedCharacters);
        assertEquals(false, read.marioMoveCheck);
        ShopOffer offer = read.shopOffers.getFirst();
        // All offer fields are compared as one list, so a failure shows them together.
        assertEquals(List.of(1, "minecraft:apple", 3, 7, 2),
                List.of(read.shopOffers.size(), offer.item, offer.count, offer.price, offer.stars));
    }

    @Test
    void aHandWrittenFileKeepsTheDefaultsItLeavesOut() throws IOException {
        SettingsFile<ServerSettings> file = server();
        Files.createDirectories(this.dir.resolve("config"));
        // Only two keys are written, plus comments and an offer with no count.
        Files.writeString(this.dir.resolve("config/server.json5"), """
                {
                  // comments anywhere
                  "bossCoins": 50,
                  "shopOffers": [
                    // an offer without a count gives one
                    { "item": "minecraft:apple", "price": 2 }
                  ]
                }
                """);
        file.load();
        ServerSettings s = file.instance();
        assertEquals(50, s.bossCoins);
        // The missing count reads as 1, and mobCoinsMax and allowedCharacters keep their
        // ServerSettings defaults.
        assertEquals(1, s.shopOffers.getFirst().count);
        assertEquals(3, s.mobCoinsMax);
        assertEquals(List.of("mario", "luigi", "skin"), s.allowedCharacters);
    }

    @Test
    void aBrokenOrMissingFileGivesTheDefaults() throws IOException {
        Path path = this.dir.resolve("config/server.json5");
        Files.createDirectories(path.getParent());
        // The cases are an unclosed object, a string for an int, a string for a double, an array
        // instead of an object, empty text, and null, which deletes the file.
        for (String broken : new String[] {"{ \"bossCoins\": 5", "{ \"bossCoins\": \"many\" }", "{ \"blockCoinChance\": \"often\" }", "[1, 2]", "", null}) {
            SettingsFile<ServerSettings> file = server();
            // Loading a good file first sets bossCoins to 50, so a reset back to 20 is visible.
            Files.writeString(path, "{ \"bossCoins\": 50 }");
            file.load();
            assertEquals(50, file.instance().bossCoins);

            if (broken == null) Files.delete(path);
            else Files.writeString(path, broken);
            file.load();
            // The broken text is the failure message, so it names the case that failed.
            assertEquals(20, file.instance().bossCoins, broken);
            assertTrue(file.instance().marioMoveCheck);
        }
    }
}
